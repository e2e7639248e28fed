package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Responses$InitialResponse extends GeneratedMessageLite<Responses$InitialResponse, Responses$InitialResponse.InitialResponseBuilder> implements MessageLiteOrBuilder {
    public static final int PUBLIC_DATA_FIELD_NUMBER = 1;
    public static final int SALT_FIELD_NUMBER = 2;
    public static final int IDENTIFIER_FIELD_NUMBER = 3;
    private static final Responses$InitialResponse DEFAULT_INSTANCE;
    private static volatile Parser<Responses$InitialResponse> PARSER;
    private String publicData_ = "";
    private String salt_ = "";
    private String identifier_ = "";

    public static final class InitialResponseBuilder extends GeneratedMessageLite.Builder<Responses$InitialResponse, InitialResponseBuilder> implements MessageLiteOrBuilder {
        private InitialResponseBuilder() {
            super(Responses$InitialResponse.DEFAULT_INSTANCE);
        }

        public InitialResponseBuilder setPublicData(String value) {
            copyOnWrite();
            ((Responses$InitialResponse) this.instance).setPublicData(value);
            return this;
        }

        public InitialResponseBuilder setSalt(String value) {
            copyOnWrite();
            ((Responses$InitialResponse) this.instance).setSalt(value);
            return this;
        }

        public InitialResponseBuilder setIdentifier(String value) {
            copyOnWrite();
            ((Responses$InitialResponse) this.instance).setIdentifier(value);
            return this;
        }
    }

    static {
        Responses$InitialResponse defaultInstance = new Responses$InitialResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Responses$InitialResponse.class, defaultInstance);
    }

    private Responses$InitialResponse() {
    }

    public static Responses$InitialResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InitialResponseBuilder newBuilder() {
        return (InitialResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static InitialResponseBuilder newBuilder(Responses$InitialResponse prototype) {
        return (InitialResponseBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Responses$InitialResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setPublicData(String value) {
        value.getClass();
        this.publicData_ = value;
    }

    private void setSalt(String value) {
        value.getClass();
        this.salt_ = value;
    }

    private void setIdentifier(String value) {
        value.getClass();
        this.identifier_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Responses$InitialResponse();
            case NEW_BUILDER:
                return new InitialResponseBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208", new Object[]{"publicData_", "salt_", "identifier_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Responses$InitialResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (Responses$InitialResponse.class) {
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

    public String getPublicData() {
        return this.publicData_;
    }

    public String getSalt() {
        return this.salt_;
    }

    public String getIdentifier() {
        return this.identifier_;
    }
}
