package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Responses$GenericSecurityTokenResponse extends GeneratedMessageLite<Responses$GenericSecurityTokenResponse, Responses$GenericSecurityTokenResponse.GenericSecurityTokenResponseBuilder> implements MessageLiteOrBuilder {
    public static final int INITIAL_RESPONSE_FIELD_NUMBER = 1;
    public static final int FINAL_RESPONSE_FIELD_NUMBER = 2;
    public static final int ERROR_FIELD_NUMBER = 3;
    private static final Responses$GenericSecurityTokenResponse DEFAULT_INSTANCE;
    private static volatile Parser<Responses$GenericSecurityTokenResponse> PARSER;
    private int responseCase_ = 0;
    private Object response_;

    public enum ResponseCase {
        INITIAL_RESPONSE(1),
        FINAL_RESPONSE(2),
        ERROR(3),
        RESPONSE_NOT_SET(0);

        private final int value;

        private ResponseCase(int value) {
            this.value = value;
        }

        public static ResponseCase forNumber(int value) {
            switch (value) {
                case 0:
                    return RESPONSE_NOT_SET;
                case 1:
                    return INITIAL_RESPONSE;
                case 2:
                    return FINAL_RESPONSE;
                case 3:
                    return ERROR;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    public static final class GenericSecurityTokenResponseBuilder extends GeneratedMessageLite.Builder<Responses$GenericSecurityTokenResponse, GenericSecurityTokenResponseBuilder> implements MessageLiteOrBuilder {
        private GenericSecurityTokenResponseBuilder() {
            super(Responses$GenericSecurityTokenResponse.DEFAULT_INSTANCE);
        }

        public GenericSecurityTokenResponseBuilder setInitialResponse(Responses$InitialResponse value) {
            copyOnWrite();
            ((Responses$GenericSecurityTokenResponse) this.instance).setInitialResponse(value);
            return this;
        }

        public GenericSecurityTokenResponseBuilder setInitialResponse(Responses$InitialResponse.InitialResponseBuilder builderForValue) {
            copyOnWrite();
            ((Responses$GenericSecurityTokenResponse) this.instance).setInitialResponse(builderForValue.build());
            return this;
        }

        public GenericSecurityTokenResponseBuilder setFinalResponse(Responses$SecurityTokenResponse value) {
            copyOnWrite();
            ((Responses$GenericSecurityTokenResponse) this.instance).setFinalResponse(value);
            return this;
        }

        public GenericSecurityTokenResponseBuilder setFinalResponse(Responses$SecurityTokenResponse.SecurityTokenResponseBuilder builderForValue) {
            copyOnWrite();
            ((Responses$GenericSecurityTokenResponse) this.instance).setFinalResponse(builderForValue.build());
            return this;
        }

        public GenericSecurityTokenResponseBuilder setError(Responses$ErrorResponse value) {
            copyOnWrite();
            ((Responses$GenericSecurityTokenResponse) this.instance).setError(value);
            return this;
        }

        public GenericSecurityTokenResponseBuilder setError(Responses$ErrorResponse.ErrorResponseBuilder builderForValue) {
            copyOnWrite();
            ((Responses$GenericSecurityTokenResponse) this.instance).setError(builderForValue.build());
            return this;
        }
    }

    static {
        Responses$GenericSecurityTokenResponse defaultInstance = new Responses$GenericSecurityTokenResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Responses$GenericSecurityTokenResponse.class, defaultInstance);
    }

    private Responses$GenericSecurityTokenResponse() {
    }

    public static Responses$GenericSecurityTokenResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GenericSecurityTokenResponseBuilder newBuilder() {
        return (GenericSecurityTokenResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GenericSecurityTokenResponseBuilder newBuilder(Responses$GenericSecurityTokenResponse prototype) {
        return (GenericSecurityTokenResponseBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Responses$GenericSecurityTokenResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setInitialResponse(Responses$InitialResponse value) {
        value.getClass();
        this.response_ = value;
        this.responseCase_ = 1;
    }

    private void setFinalResponse(Responses$SecurityTokenResponse value) {
        value.getClass();
        this.response_ = value;
        this.responseCase_ = 2;
    }

    private void setError(Responses$ErrorResponse value) {
        value.getClass();
        this.response_ = value;
        this.responseCase_ = 3;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Responses$GenericSecurityTokenResponse();
            case NEW_BUILDER:
                return new GenericSecurityTokenResponseBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0001\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u003c\u0000\u0002\u003c\u0000\u0003\u003c\u0000", new Object[]{"response_", "responseCase_", Responses$InitialResponse.class, Responses$SecurityTokenResponse.class, Responses$ErrorResponse.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Responses$GenericSecurityTokenResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (Responses$GenericSecurityTokenResponse.class) {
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

    public ResponseCase getResponseCase() {
        return ResponseCase.forNumber(this.responseCase_);
    }

    public Responses$InitialResponse getInitialResponse() {
        if (this.responseCase_ == 1) {
            return (Responses$InitialResponse) this.response_;
        }
        return Responses$InitialResponse.getDefaultInstance();
    }

    public Responses$SecurityTokenResponse getFinalResponse() {
        if (this.responseCase_ == 2) {
            return (Responses$SecurityTokenResponse) this.response_;
        }
        return Responses$SecurityTokenResponse.getDefaultInstance();
    }

    public Responses$ErrorResponse getError() {
        if (this.responseCase_ == 3) {
            return (Responses$ErrorResponse) this.response_;
        }
        return Responses$ErrorResponse.getDefaultInstance();
    }
}
