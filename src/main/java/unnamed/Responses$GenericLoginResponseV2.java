package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Responses$GenericLoginResponseV2 extends GeneratedMessageLite<Responses$GenericLoginResponseV2, Responses$GenericLoginResponseV2.GenericLoginResponseV2Builder> implements MessageLiteOrBuilder {
    public static final int INITIAL_RESPONSE_FIELD_NUMBER = 1;
    public static final int FINAL_RESPONSE_FIELD_NUMBER = 2;
    public static final int ERROR_FIELD_NUMBER = 3;
    private static final Responses$GenericLoginResponseV2 DEFAULT_INSTANCE;
    private static volatile Parser<Responses$GenericLoginResponseV2> PARSER;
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

    public static final class GenericLoginResponseV2Builder extends GeneratedMessageLite.Builder<Responses$GenericLoginResponseV2, GenericLoginResponseV2Builder> implements MessageLiteOrBuilder {
        private GenericLoginResponseV2Builder() {
            super(Responses$GenericLoginResponseV2.DEFAULT_INSTANCE);
        }

        public GenericLoginResponseV2Builder setInitialResponse(Responses$InitialResponse value) {
            copyOnWrite();
            ((Responses$GenericLoginResponseV2) this.instance).setInitialResponse(value);
            return this;
        }

        public GenericLoginResponseV2Builder setInitialResponse(Responses$InitialResponse.InitialResponseBuilder builderForValue) {
            copyOnWrite();
            ((Responses$GenericLoginResponseV2) this.instance).setInitialResponse(builderForValue.build());
            return this;
        }

        public GenericLoginResponseV2Builder setFinalResponse(Responses$FinalLoginResponseV2 value) {
            copyOnWrite();
            ((Responses$GenericLoginResponseV2) this.instance).setFinalResponse(value);
            return this;
        }

        public GenericLoginResponseV2Builder setFinalResponse(Responses$FinalLoginResponseV2.FinalLoginResponseV2Builder builderForValue) {
            copyOnWrite();
            ((Responses$GenericLoginResponseV2) this.instance).setFinalResponse(builderForValue.build());
            return this;
        }

        public GenericLoginResponseV2Builder setError(Responses$ErrorResponse value) {
            copyOnWrite();
            ((Responses$GenericLoginResponseV2) this.instance).setError(value);
            return this;
        }

        public GenericLoginResponseV2Builder setError(Responses$ErrorResponse.ErrorResponseBuilder builderForValue) {
            copyOnWrite();
            ((Responses$GenericLoginResponseV2) this.instance).setError(builderForValue.build());
            return this;
        }
    }

    static {
        Responses$GenericLoginResponseV2 defaultInstance = new Responses$GenericLoginResponseV2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Responses$GenericLoginResponseV2.class, defaultInstance);
    }

    private Responses$GenericLoginResponseV2() {
    }

    public static Responses$GenericLoginResponseV2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GenericLoginResponseV2Builder newBuilder() {
        return (GenericLoginResponseV2Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GenericLoginResponseV2Builder newBuilder(Responses$GenericLoginResponseV2 prototype) {
        return (GenericLoginResponseV2Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Responses$GenericLoginResponseV2> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setInitialResponse(Responses$InitialResponse value) {
        value.getClass();
        this.response_ = value;
        this.responseCase_ = 1;
    }

    private void setFinalResponse(Responses$FinalLoginResponseV2 value) {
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
                return new Responses$GenericLoginResponseV2();
            case NEW_BUILDER:
                return new GenericLoginResponseV2Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0001\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u003c\u0000\u0002\u003c\u0000\u0003\u003c\u0000", new Object[]{"response_", "responseCase_", Responses$InitialResponse.class, Responses$FinalLoginResponseV2.class, Responses$ErrorResponse.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Responses$GenericLoginResponseV2> parser = PARSER;
                if (parser == null) {
                    synchronized (Responses$GenericLoginResponseV2.class) {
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

    public Responses$FinalLoginResponseV2 getFinalResponse() {
        if (this.responseCase_ == 2) {
            return (Responses$FinalLoginResponseV2) this.response_;
        }
        return Responses$FinalLoginResponseV2.getDefaultInstance();
    }

    public Responses$ErrorResponse getError() {
        if (this.responseCase_ == 3) {
            return (Responses$ErrorResponse) this.response_;
        }
        return Responses$ErrorResponse.getDefaultInstance();
    }
}
