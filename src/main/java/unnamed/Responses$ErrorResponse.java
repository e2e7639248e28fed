package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Responses$ErrorResponse extends GeneratedMessageLite<Responses$ErrorResponse, Responses$ErrorResponse.ErrorResponseBuilder> implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 1;
    public static final int MESSAGE_FIELD_NUMBER = 2;
    private static final Responses$ErrorResponse DEFAULT_INSTANCE;
    private static volatile Parser<Responses$ErrorResponse> PARSER;
    private int code_;
    private String message_ = "";

    public static final class ErrorResponseBuilder extends GeneratedMessageLite.Builder<Responses$ErrorResponse, ErrorResponseBuilder> implements MessageLiteOrBuilder {
        private ErrorResponseBuilder() {
            super(Responses$ErrorResponse.DEFAULT_INSTANCE);
        }

        public ErrorResponseBuilder setCode(ErrorCode value) {
            copyOnWrite();
            ((Responses$ErrorResponse) this.instance).setCode(value);
            return this;
        }

        public ErrorResponseBuilder setMessage(String value) {
            copyOnWrite();
            ((Responses$ErrorResponse) this.instance).setMessage(value);
            return this;
        }
    }

    static {
        Responses$ErrorResponse defaultInstance = new Responses$ErrorResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Responses$ErrorResponse.class, defaultInstance);
    }

    private Responses$ErrorResponse() {
    }

    public static Responses$ErrorResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ErrorResponseBuilder newBuilder() {
        return (ErrorResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ErrorResponseBuilder newBuilder(Responses$ErrorResponse prototype) {
        return (ErrorResponseBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Responses$ErrorResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setCode(ErrorCode value) {
        this.code_ = value.getNumber();
    }

    private void setMessage(String value) {
        value.getClass();
        this.message_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Responses$ErrorResponse();
            case NEW_BUILDER:
                return new ErrorResponseBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000c\u0002\u0208", new Object[]{"code_", "message_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Responses$ErrorResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (Responses$ErrorResponse.class) {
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

    public ErrorCode getCode() {
        ErrorCode result = ErrorCode.forNumber(this.code_);
        return result == null ? ErrorCode.UNRECOGNIZED : result;
    }

    public String getMessage() {
        return this.message_;
    }
}
