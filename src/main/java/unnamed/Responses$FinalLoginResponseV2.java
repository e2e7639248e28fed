package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Responses$FinalLoginResponseV2 extends GeneratedMessageLite<Responses$FinalLoginResponseV2, Responses$FinalLoginResponseV2.FinalLoginResponseV2Builder> implements MessageLiteOrBuilder {
    public static final int PROOF_FIELD_NUMBER = 1;
    public static final int CREDENTIALS_FIELD_NUMBER = 2;
    public static final int SESSION_SALT_FIELD_NUMBER = 3;
    public static final int BULK_ACCOUNT_FIELD_NUMBER = 4;
    private static final Responses$FinalLoginResponseV2 DEFAULT_INSTANCE;
    private static volatile Parser<Responses$FinalLoginResponseV2> PARSER;
    private String proof_ = "";
    private CredentialsOuterClass$Credentials credentials_;
    private String sessionSalt_ = "";
    private BulkAccountV2OuterClass$BulkAccountV2 bulkAccount_;

    public static final class FinalLoginResponseV2Builder extends GeneratedMessageLite.Builder<Responses$FinalLoginResponseV2, FinalLoginResponseV2Builder> implements MessageLiteOrBuilder {
        private FinalLoginResponseV2Builder() {
            super(Responses$FinalLoginResponseV2.DEFAULT_INSTANCE);
        }

        public FinalLoginResponseV2Builder setProof(String value) {
            copyOnWrite();
            ((Responses$FinalLoginResponseV2) this.instance).setProof(value);
            return this;
        }

        public FinalLoginResponseV2Builder setCredentials(CredentialsOuterClass$Credentials value) {
            copyOnWrite();
            ((Responses$FinalLoginResponseV2) this.instance).setCredentials(value);
            return this;
        }

        public FinalLoginResponseV2Builder setCredentials(CredentialsOuterClass$Credentials.CredentialsBuilder builderForValue) {
            copyOnWrite();
            ((Responses$FinalLoginResponseV2) this.instance).setCredentials(builderForValue.build());
            return this;
        }

        public FinalLoginResponseV2Builder setSessionSalt(String value) {
            copyOnWrite();
            ((Responses$FinalLoginResponseV2) this.instance).setSessionSalt(value);
            return this;
        }

        public FinalLoginResponseV2Builder setBulkAccount(BulkAccountV2OuterClass$BulkAccountV2 value) {
            copyOnWrite();
            ((Responses$FinalLoginResponseV2) this.instance).setBulkAccount(value);
            return this;
        }

        public FinalLoginResponseV2Builder setBulkAccount(BulkAccountV2OuterClass$BulkAccountV2.BulkAccountV2Builder builderForValue) {
            copyOnWrite();
            ((Responses$FinalLoginResponseV2) this.instance).setBulkAccount(builderForValue.build());
            return this;
        }
    }

    static {
        Responses$FinalLoginResponseV2 defaultInstance = new Responses$FinalLoginResponseV2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Responses$FinalLoginResponseV2.class, defaultInstance);
    }

    private Responses$FinalLoginResponseV2() {
    }

    public static Responses$FinalLoginResponseV2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static FinalLoginResponseV2Builder newBuilder() {
        return (FinalLoginResponseV2Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static FinalLoginResponseV2Builder newBuilder(Responses$FinalLoginResponseV2 prototype) {
        return (FinalLoginResponseV2Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Responses$FinalLoginResponseV2> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setProof(String value) {
        value.getClass();
        this.proof_ = value;
    }

    private void setCredentials(CredentialsOuterClass$Credentials value) {
        value.getClass();
        this.credentials_ = value;
    }

    private void setSessionSalt(String value) {
        value.getClass();
        this.sessionSalt_ = value;
    }

    private void setBulkAccount(BulkAccountV2OuterClass$BulkAccountV2 value) {
        value.getClass();
        this.bulkAccount_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Responses$FinalLoginResponseV2();
            case NEW_BUILDER:
                return new FinalLoginResponseV2Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002\u0009\u0003\u0208\u0004\u0009", new Object[]{"proof_", "credentials_", "sessionSalt_", "bulkAccount_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Responses$FinalLoginResponseV2> parser = PARSER;
                if (parser == null) {
                    synchronized (Responses$FinalLoginResponseV2.class) {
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

    public CredentialsOuterClass$Credentials getCredentials() {
        CredentialsOuterClass$Credentials value = this.credentials_;
        return value == null ? CredentialsOuterClass$Credentials.getDefaultInstance() : value;
    }

    public String getSessionSalt() {
        return this.sessionSalt_;
    }

    public BulkAccountV2OuterClass$BulkAccountV2 getBulkAccount() {
        BulkAccountV2OuterClass$BulkAccountV2 value = this.bulkAccount_;
        return value == null ? BulkAccountV2OuterClass$BulkAccountV2.getDefaultInstance() : value;
    }
}
