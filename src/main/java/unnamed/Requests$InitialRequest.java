package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Requests$InitialRequest extends GeneratedMessageLite<Requests$InitialRequest, Requests$InitialRequest.InitialRequestBuilder> implements MessageLiteOrBuilder {
    public static final int EMAIL_FIELD_NUMBER = 1;
    public static final int TOTP_FIELD_NUMBER = 2;
    public static final int DEVICE_INFO_FIELD_NUMBER = 3;
    private static final Requests$InitialRequest DEFAULT_INSTANCE;
    private static volatile Parser<Requests$InitialRequest> PARSER;
    private String email_ = "";
    private String totp_ = "";
    private DeviceInfo$DeviceInfoRequest deviceInfo_;

    public static final class InitialRequestBuilder extends GeneratedMessageLite.Builder<Requests$InitialRequest, InitialRequestBuilder> implements MessageLiteOrBuilder {
        private InitialRequestBuilder() {
            super(Requests$InitialRequest.DEFAULT_INSTANCE);
        }

        public InitialRequestBuilder setEmail(String value) {
            copyOnWrite();
            ((Requests$InitialRequest) this.instance).setEmail(value);
            return this;
        }

        public InitialRequestBuilder setTotp(String value) {
            copyOnWrite();
            ((Requests$InitialRequest) this.instance).setTotp(value);
            return this;
        }

        public InitialRequestBuilder setDeviceInfo(DeviceInfo$DeviceInfoRequest value) {
            copyOnWrite();
            ((Requests$InitialRequest) this.instance).setDeviceInfo(value);
            return this;
        }

        public InitialRequestBuilder setDeviceInfo(DeviceInfo$DeviceInfoRequest.DeviceInfoRequestBuilder builderForValue) {
            copyOnWrite();
            ((Requests$InitialRequest) this.instance).setDeviceInfo(builderForValue.build());
            return this;
        }
    }

    static {
        Requests$InitialRequest defaultInstance = new Requests$InitialRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Requests$InitialRequest.class, defaultInstance);
    }

    private Requests$InitialRequest() {
    }

    public static Requests$InitialRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InitialRequestBuilder newBuilder() {
        return (InitialRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static InitialRequestBuilder newBuilder(Requests$InitialRequest prototype) {
        return (InitialRequestBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Requests$InitialRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setEmail(String value) {
        value.getClass();
        this.email_ = value;
    }

    private void setTotp(String value) {
        value.getClass();
        this.totp_ = value;
    }

    private void setDeviceInfo(DeviceInfo$DeviceInfoRequest value) {
        value.getClass();
        this.deviceInfo_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Requests$InitialRequest();
            case NEW_BUILDER:
                return new InitialRequestBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0009", new Object[]{"email_", "totp_", "deviceInfo_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Requests$InitialRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (Requests$InitialRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getEmail() {
        return this.email_;
    }

    public String getTotp() {
        return this.totp_;
    }

    public DeviceInfo$DeviceInfoRequest getDeviceInfo() {
        DeviceInfo$DeviceInfoRequest value = this.deviceInfo_;
        return value == null ? DeviceInfo$DeviceInfoRequest.getDefaultInstance() : value;
    }
}
