/*
 * Maps the platform numbers carried in protobuf lite messages to enum constants and back.
 * forNumber does the lookup, the value map passes it to the protobuf runtime, and getNumber
 * returns the stored number.
 */
package unnamed;

import com.google.protobuf.Internal;

public enum DevicePlatform implements Internal.EnumLite {
    UnknownPlatform(0),
    Google(1),
    /**
     * Stands for a number outside the known set, so getNumber never returns its -1.
     */
    UNRECOGNIZED(-1);

    public static final int UnknownPlatform_VALUE = 0;
    public static final int Google_VALUE = 1;
    private static final Internal.EnumLiteMap<DevicePlatform> internalValueMap = new Internal.EnumLiteMap<DevicePlatform>() {
        @Override
        public DevicePlatform findValueByNumber(int number) {
            return DevicePlatform.forNumber(number);
        }
    };
    private final int value;

    private DevicePlatform(int value) {
        this.value = value;
    }

    public static DevicePlatform forNumber(int number) {
        switch (number) {
            case 0:
                return UnknownPlatform;
            case 1:
                return Google;
            // Any other number, such as 2 or -1, gives null rather than UNRECOGNIZED.
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<DevicePlatform> internalGetValueMap() {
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
