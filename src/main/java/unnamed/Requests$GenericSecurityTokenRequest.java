package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Requests$GenericSecurityTokenRequest extends GeneratedMessageLite<Requests$GenericSecurityTokenRequest, Requests$GenericSecurityTokenRequest.GenericSecurityTokenRequestBuilder> implements MessageLiteOrBuilder {
    public static final int EMPTY_FIELD_NUMBER = 1;
    public static final int FINAL_REQUEST_FIELD_NUMBER = 2;
    private static final Requests$GenericSecurityTokenRequest DEFAULT_INSTANCE;
    private static volatile Parser<Requests$GenericSecurityTokenRequest> PARSER;
    private int requestCase_ = 0;
    private Object request_;

    public enum RequestCase {
        EMPTY(1),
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
                    return EMPTY;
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

    public static final class GenericSecurityTokenRequestBuilder extends GeneratedMessageLite.Builder<Requests$GenericSecurityTokenRequest, GenericSecurityTokenRequestBuilder> implements MessageLiteOrBuilder {
        private GenericSecurityTokenRequestBuilder() {
            super(Requests$GenericSecurityTokenRequest.DEFAULT_INSTANCE);
        }

        public GenericSecurityTokenRequestBuilder setEmpty(Requests$Empty value) {
            copyOnWrite();
            ((Requests$GenericSecurityTokenRequest) this.instance).setEmpty(value);
            return this;
        }

        public GenericSecurityTokenRequestBuilder setEmpty(Requests$Empty.EmptyBuilder builderForValue) {
            copyOnWrite();
            ((Requests$GenericSecurityTokenRequest) this.instance).setEmpty(builderForValue.build());
            return this;
        }

        public GenericSecurityTokenRequestBuilder setFinalRequest(Requests$FinalRequest value) {
            copyOnWrite();
            ((Requests$GenericSecurityTokenRequest) this.instance).setFinalRequest(value);
            return this;
        }

        public GenericSecurityTokenRequestBuilder setFinalRequest(Requests$FinalRequest.FinalRequestBuilder builderForValue) {
            copyOnWrite();
            ((Requests$GenericSecurityTokenRequest) this.instance).setFinalRequest(builderForValue.build());
            return this;
        }
    }

    static {
        Requests$GenericSecurityTokenRequest defaultInstance = new Requests$GenericSecurityTokenRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Requests$GenericSecurityTokenRequest.class, defaultInstance);
    }

    private Requests$GenericSecurityTokenRequest() {
    }

    public static Requests$GenericSecurityTokenRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GenericSecurityTokenRequestBuilder newBuilder() {
        return (GenericSecurityTokenRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GenericSecurityTokenRequestBuilder newBuilder(Requests$GenericSecurityTokenRequest prototype) {
        return (GenericSecurityTokenRequestBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Requests$GenericSecurityTokenRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setEmpty(Requests$Empty value) {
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
                return new Requests$GenericSecurityTokenRequest();
            case NEW_BUILDER:
                return new GenericSecurityTokenRequestBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u003c\u0000\u0002\u003c\u0000", new Object[]{"request_", "requestCase_", Requests$Empty.class, Requests$FinalRequest.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Requests$GenericSecurityTokenRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (Requests$GenericSecurityTokenRequest.class) {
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

    public Requests$Empty getEmpty() {
        if (this.requestCase_ == 1) {
            return (Requests$Empty) this.request_;
        }
        return Requests$Empty.getDefaultInstance();
    }

    public Requests$FinalRequest getFinalRequest() {
        if (this.requestCase_ == 2) {
            return (Requests$FinalRequest) this.request_;
        }
        return Requests$FinalRequest.getDefaultInstance();
    }
}
