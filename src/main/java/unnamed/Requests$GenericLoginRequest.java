package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Requests$GenericLoginRequest extends GeneratedMessageLite<Requests$GenericLoginRequest, Requests$GenericLoginRequest.GenericLoginRequestBuilder> implements MessageLiteOrBuilder {
    public static final int INITIAL_REQUEST_FIELD_NUMBER = 1;
    public static final int FINAL_REQUEST_FIELD_NUMBER = 2;
    private static final Requests$GenericLoginRequest DEFAULT_INSTANCE;
    private static volatile Parser<Requests$GenericLoginRequest> PARSER;
    private int requestCase_ = 0;
    private Object request_;

    public enum RequestCase {
        INITIAL_REQUEST(1),
        FINAL_REQUEST(2),
        REQUEST_NOT_SET(0);

        private final int value;

        private RequestCase(int value) {
            this.value = value;
        }

        public static RequestCase forNumber(int value) {
            switch (value) {
                case 0:
                    return REQUEST_NOT_SET;
                case 1:
                    return INITIAL_REQUEST;
                case 2:
                    return FINAL_REQUEST;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    public static final class GenericLoginRequestBuilder extends GeneratedMessageLite.Builder<Requests$GenericLoginRequest, GenericLoginRequestBuilder> implements MessageLiteOrBuilder {
        private GenericLoginRequestBuilder() {
            super(Requests$GenericLoginRequest.DEFAULT_INSTANCE);
        }

        public GenericLoginRequestBuilder setInitialRequest(Requests$InitialRequest value) {
            copyOnWrite();
            ((Requests$GenericLoginRequest) this.instance).setInitialRequest(value);
            return this;
        }

        public GenericLoginRequestBuilder setInitialRequest(Requests$InitialRequest.InitialRequestBuilder builderForValue) {
            copyOnWrite();
            ((Requests$GenericLoginRequest) this.instance).setInitialRequest(builderForValue.build());
            return this;
        }

        public GenericLoginRequestBuilder setFinalRequest(Requests$FinalRequest value) {
            copyOnWrite();
            ((Requests$GenericLoginRequest) this.instance).setFinalRequest(value);
            return this;
        }

        public GenericLoginRequestBuilder setFinalRequest(Requests$FinalRequest.FinalRequestBuilder builderForValue) {
            copyOnWrite();
            ((Requests$GenericLoginRequest) this.instance).setFinalRequest(builderForValue.build());
            return this;
        }
    }

    static {
        Requests$GenericLoginRequest defaultInstance = new Requests$GenericLoginRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Requests$GenericLoginRequest.class, defaultInstance);
    }

    private Requests$GenericLoginRequest() {
    }

    public static Requests$GenericLoginRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GenericLoginRequestBuilder newBuilder() {
        return (GenericLoginRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GenericLoginRequestBuilder newBuilder(Requests$GenericLoginRequest prototype) {
        return (GenericLoginRequestBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Requests$GenericLoginRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setInitialRequest(Requests$InitialRequest value) {
        value.getClass();
        this.request_ = value;
        this.requestCase_ = 1;
    }

    private void setFinalRequest(Requests$FinalRequest value) {
        value.getClass();
        this.request_ = value;
        this.requestCase_ = 2;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Requests$GenericLoginRequest();
            case NEW_BUILDER:
                return new GenericLoginRequestBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u003c\u0000\u0002\u003c\u0000", new Object[]{"request_", "requestCase_", Requests$InitialRequest.class, Requests$FinalRequest.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Requests$GenericLoginRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (Requests$GenericLoginRequest.class) {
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

    public RequestCase getRequestCase() {
        return RequestCase.forNumber(this.requestCase_);
    }

    public Requests$InitialRequest getInitialRequest() {
        if (this.requestCase_ == 1) {
            return (Requests$InitialRequest) this.request_;
        }
        return Requests$InitialRequest.getDefaultInstance();
    }

    public Requests$FinalRequest getFinalRequest() {
        if (this.requestCase_ == 2) {
            return (Requests$FinalRequest) this.request_;
        }
        return Requests$FinalRequest.getDefaultInstance();
    }
}
