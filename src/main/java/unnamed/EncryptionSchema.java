/*
 * Converts the encryption schema numbers 0, 1 and 2 used in protobuf lite messages to constants
 * and back. forNumber serves both direct callers and the runtime's value map.
 */
package unnamed;

import com.google.protobuf.Internal;

public enum EncryptionSchema implements Internal.EnumLite {
    unknown(0),
    v3(1),
    v5(2),
    UNRECOGNIZED(-1);

    public static final int unknown_VALUE = 0;
    public static final int v3_VALUE = 1;
    public static final int v5_VALUE = 2;
    /**
     * The protobuf runtime asks this map for the constant matching a number; it only delegates to
     * forNumber, so both paths always agree.
     */
    private static final Internal.EnumLiteMap<EncryptionSchema> internalValueMap = new Internal.EnumLiteMap<EncryptionSchema>() {
        @Override
        public EncryptionSchema findValueByNumber(int number) {
            return EncryptionSchema.forNumber(number);
        }
    };
    private final int value;

    private EncryptionSchema(int value) {
        this.value = value;
    }

    public static EncryptionSchema forNumber(int number) {
        switch (number) {
            case 0:
                return unknown;
            case 1:
                return v3;
            case 2:
                return v5;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<EncryptionSchema> internalGetValueMap() {
        return internalValueMap;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no number of its own, so asking for one throws instead of handing back
        // -1.
        if (this != UNRECOGNIZED) {
            return this.value;
        }
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
}
