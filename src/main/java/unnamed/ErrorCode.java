/*
 * Lists the error codes a response can carry, numbered 0 through 11, and converts between those
 * numbers and constants for the protobuf lite runtime. Responses$ErrorResponse stores only the
 * int: its setCode calls getNumber, and its getCode calls forNumber, falling back to UNRECOGNIZED
 * when forNumber returns null.
 */
package unnamed;

import com.google.protobuf.Internal;

public enum ErrorCode implements Internal.EnumLite {
    UNKNOWN(0),
    INVALID_ARGUMENT(1),
    UNAUTHENTICATED(2),
    THROTTLED(3),
    INVALID_PROOF(4),
    INVALID_PUBLIC_DATA(5),
    APP_OUTDATED(6),
    DELETION_IS_SCHEDULED(7),
    NOT_MIGRATED(8),
    INACTIVE_TRIAL(9),
    OTP_TOKEN_REQUIRED(10),
    OTP_TOKEN_ERROR(11),
    /**
     * Covers any number other than 0 through 11. Because getNumber throws for it, passing it to
     * ErrorResponse's setCode raises IllegalArgumentException.
     */
    UNRECOGNIZED(-1);

    public static final int UNKNOWN_VALUE = 0;
    public static final int INVALID_ARGUMENT_VALUE = 1;
    public static final int UNAUTHENTICATED_VALUE = 2;
    public static final int THROTTLED_VALUE = 3;
    public static final int INVALID_PROOF_VALUE = 4;
    public static final int INVALID_PUBLIC_DATA_VALUE = 5;
    public static final int APP_OUTDATED_VALUE = 6;
    public static final int DELETION_IS_SCHEDULED_VALUE = 7;
    public static final int NOT_MIGRATED_VALUE = 8;
    public static final int INACTIVE_TRIAL_VALUE = 9;
    public static final int OTP_TOKEN_REQUIRED_VALUE = 10;
    public static final int OTP_TOKEN_ERROR_VALUE = 11;
    /**
     * Returned by internalGetValueMap, so the runtime and direct callers share the one lookup in
     * forNumber.
     */
    private static final Internal.EnumLiteMap<ErrorCode> internalValueMap = new Internal.EnumLiteMap<ErrorCode>() {
        @Override
        public ErrorCode findValueByNumber(int number) {
            return ErrorCode.forNumber(number);
        }
    };
    private final int value;

    private ErrorCode(int value) {
        this.value = value;
    }

    /**
     * Every constant except UNRECOGNIZED has a matching case here, so forNumber(c.getNumber())
     * gives back c for each of them.
     */
    public static ErrorCode forNumber(int number) {
        switch (number) {
            case 0:
                return UNKNOWN;
            case 1:
                return INVALID_ARGUMENT;
            case 2:
                return UNAUTHENTICATED;
            case 3:
                return THROTTLED;
            case 4:
                return INVALID_PROOF;
            case 5:
                return INVALID_PUBLIC_DATA;
            case 6:
                return APP_OUTDATED;
            case 7:
                return DELETION_IS_SCHEDULED;
            case 8:
                return NOT_MIGRATED;
            case 9:
                return INACTIVE_TRIAL;
            case 10:
                return OTP_TOKEN_REQUIRED;
            case 11:
                return OTP_TOKEN_ERROR;
            // For example, 12 or -1 falls through to null, which ErrorResponse.getCode turns into
            // UNRECOGNIZED.
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<ErrorCode> internalGetValueMap() {
        return internalValueMap;
    }

    @Override
    public final int getNumber() {
        if (this != UNRECOGNIZED) {
            return this.value;
        }
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
}
