package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Requests$FinalRequest extends GeneratedMessageLite<Requests$FinalRequest, Requests$FinalRequest.FinalRequestBuilder> implements MessageLiteOrBuilder {
    public static final int PUBLIC_DATA_FIELD_NUMBER = 1;
    public static final int PROOF_FIELD_NUMBER = 2;
    private static final Requests$FinalRequest DEFAULT_INSTANCE;
    private static volatile Parser<Requests$FinalRequest> PARSER;
    private String publicData_ = "";
    private String proof_ = "";

    public static final class FinalRequestBuilder extends GeneratedMessageLite.Builder<Requests$FinalRequest, FinalRequestBuilder> implements MessageLiteOrBuilder {
        private FinalRequestBuilder() {
            super(Requests$FinalRequest.DEFAULT_INSTANCE);
        }

        public FinalRequestBuilder setPublicData(String value) {
            copyOnWrite();
            ((Requests$FinalRequest) this.instance).setPublicData(value);
            return this;
        }

        public FinalRequestBuilder setProof(String value) {
            copyOnWrite();
            ((Requests$FinalRequest) this.instance).setProof(value);
            return this;
        }
    }

    static {
        Requests$FinalRequest defaultInstance = new Requests$FinalRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Requests$FinalRequest.class, defaultInstance);
    }

    private Requests$FinalRequest() {
    }

    public static Requests$FinalRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static FinalRequestBuilder newBuilder() {
        return (FinalRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static FinalRequestBuilder newBuilder(Requests$FinalRequest prototype) {
        return (FinalRequestBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Requests$FinalRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setPublicData(String value) {
        value.getClass();
        this.publicData_ = value;
    }

    private void setProof(String value) {
        value.getClass();
        this.proof_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Requests$FinalRequest();
            case NEW_BUILDER:
                return new FinalRequestBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", new Object[]{"publicData_", "proof_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Requests$FinalRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (Requests$FinalRequest.class) {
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

    public String getProof() {
        return this.proof_;
    }
}
