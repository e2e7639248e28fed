package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Responses$SecurityTokenResponse extends GeneratedMessageLite<Responses$SecurityTokenResponse, Responses$SecurityTokenResponse.SecurityTokenResponseBuilder> implements MessageLiteOrBuilder {
    public static final int PROOF_FIELD_NUMBER = 1;
    public static final int TOKEN_FIELD_NUMBER = 2;
    private static final Responses$SecurityTokenResponse DEFAULT_INSTANCE;
    private static volatile Parser<Responses$SecurityTokenResponse> PARSER;
    private String proof_ = "";
    private String token_ = "";

    public static final class SecurityTokenResponseBuilder extends GeneratedMessageLite.Builder<Responses$SecurityTokenResponse, SecurityTokenResponseBuilder> implements MessageLiteOrBuilder {
        private SecurityTokenResponseBuilder() {
            super(Responses$SecurityTokenResponse.DEFAULT_INSTANCE);
        }

        public SecurityTokenResponseBuilder setProof(String value) {
            copyOnWrite();
            ((Responses$SecurityTokenResponse) this.instance).setProof(value);
            return this;
        }

        public SecurityTokenResponseBuilder setToken(String value) {
            copyOnWrite();
            ((Responses$SecurityTokenResponse) this.instance).setToken(value);
            return this;
        }
    }

    static {
        Responses$SecurityTokenResponse defaultInstance = new Responses$SecurityTokenResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Responses$SecurityTokenResponse.class, defaultInstance);
    }

    private Responses$SecurityTokenResponse() {
    }

    public static Responses$SecurityTokenResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SecurityTokenResponseBuilder newBuilder() {
        return (SecurityTokenResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SecurityTokenResponseBuilder newBuilder(Responses$SecurityTokenResponse prototype) {
        return (SecurityTokenResponseBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Responses$SecurityTokenResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setProof(String value) {
        value.getClass();
        this.proof_ = value;
    }

    private void setToken(String value) {
        value.getClass();
        this.token_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Responses$SecurityTokenResponse();
            case NEW_BUILDER:
                return new SecurityTokenResponseBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", new Object[]{"proof_", "token_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Responses$SecurityTokenResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (Responses$SecurityTokenResponse.class) {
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

    public String getProof() {
        return this.proof_;
    }

    public String getToken() {
        return this.token_;
    }
}
