package unnamed;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CredentialsOuterClass$Credentials extends GeneratedMessageLite<CredentialsOuterClass$Credentials, CredentialsOuterClass$Credentials.CredentialsBuilder> implements MessageLiteOrBuilder {
    public static final int HMAC_SALT_FIELD_NUMBER = 2;
    private static final CredentialsOuterClass$Credentials DEFAULT_INSTANCE;
    public static final int PERSONAL_KEYSET_FIELD_NUMBER = 4;
    private static volatile Parser<CredentialsOuterClass$Credentials> PARSER = null;
    public static final int SALT_FIELD_NUMBER = 1;
    public static final int TOKEN_FIELD_NUMBER = 3;
    private String hmacSalt_ = "";
    private CredentialsOuterClass$PersonalKeySet personalKeyset_;
    private String salt_ = "";
    private String token_ = "";

    public static final class CredentialsBuilder extends GeneratedMessageLite.Builder<CredentialsOuterClass$Credentials, CredentialsOuterClass$Credentials.CredentialsBuilder> implements MessageLiteOrBuilder {
        private CredentialsBuilder() {
            super(CredentialsOuterClass$Credentials.DEFAULT_INSTANCE);
        }

        public CredentialsOuterClass$Credentials.CredentialsBuilder setHmacSalt(String value) {
            copyOnWrite();
            ((CredentialsOuterClass$Credentials) this.instance).setHmacSalt(value);
            return this;
        }

        public CredentialsOuterClass$Credentials.CredentialsBuilder setSalt(String value) {
            copyOnWrite();
            ((CredentialsOuterClass$Credentials) this.instance).setSalt(value);
            return this;
        }

        public CredentialsOuterClass$Credentials.CredentialsBuilder setToken(String value) {
            copyOnWrite();
            ((CredentialsOuterClass$Credentials) this.instance).setToken(value);
            return this;
        }
    }

    static {
        CredentialsOuterClass$Credentials defaultInstance = new CredentialsOuterClass$Credentials();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(CredentialsOuterClass$Credentials.class, defaultInstance);
    }

    private CredentialsOuterClass$Credentials() {
    }

    private void clearHmacSalt() {
        this.hmacSalt_ = getDefaultInstance().getHmacSalt();
    }

    private void clearPersonalKeyset() {
        this.personalKeyset_ = null;
    }

    private void clearSalt() {
        this.salt_ = getDefaultInstance().getSalt();
    }

    private void clearToken() {
        this.token_ = getDefaultInstance().getToken();
    }

    public static CredentialsOuterClass$Credentials getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergePersonalKeyset(CredentialsOuterClass$PersonalKeySet value) {
        value.getClass();
        CredentialsOuterClass$PersonalKeySet current = this.personalKeyset_;
        if (current == null || current == CredentialsOuterClass$PersonalKeySet.getDefaultInstance()) {
            this.personalKeyset_ = value;
            return;
        }
        this.personalKeyset_ = CredentialsOuterClass$PersonalKeySet.newBuilder(this.personalKeyset_).mergeFrom(value).buildPartial();
    }

    public static CredentialsOuterClass$Credentials.CredentialsBuilder newBuilder() {
        return (CredentialsOuterClass$Credentials.CredentialsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CredentialsOuterClass$Credentials parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static CredentialsOuterClass$Credentials parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<CredentialsOuterClass$Credentials> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setHmacSalt(String value) {
        value.getClass();
        this.hmacSalt_ = value;
    }

    private void setHmacSaltBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.hmacSalt_ = value.toStringUtf8();
    }

    private void setPersonalKeyset(CredentialsOuterClass$PersonalKeySet value) {
        value.getClass();
        this.personalKeyset_ = value;
    }

    private void setSalt(String value) {
        value.getClass();
        this.salt_ = value;
    }

    private void setSaltBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.salt_ = value.toStringUtf8();
    }

    private void setToken(String value) {
        value.getClass();
        this.token_ = value;
    }

    private void setTokenBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.token_ = value.toStringUtf8();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CredentialsOuterClass$Credentials();
            case NEW_BUILDER:
                return new CredentialsOuterClass$Credentials.CredentialsBuilder();
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\u0004\u0004\0\0\0\u0001\u0208\u0002\u0208\u0003\u0208\u0004\t", new Object[]{"salt_", "hmacSalt_", "token_", "personalKeyset_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CredentialsOuterClass$Credentials> parser = PARSER;
                if (parser == null) {
                    synchronized (CredentialsOuterClass$Credentials.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getHmacSalt() {
        return this.hmacSalt_;
    }

    public ByteString getHmacSaltBytes() {
        return ByteString.copyFromUtf8(this.hmacSalt_);
    }

    public CredentialsOuterClass$PersonalKeySet getPersonalKeyset() {
        CredentialsOuterClass$PersonalKeySet current = this.personalKeyset_;
        return current == null ? CredentialsOuterClass$PersonalKeySet.getDefaultInstance() : current;
    }

    public String getSalt() {
        return this.salt_;
    }

    public ByteString getSaltBytes() {
        return ByteString.copyFromUtf8(this.salt_);
    }

    public String getToken() {
        return this.token_;
    }

    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    public boolean hasPersonalKeyset() {
        return this.personalKeyset_ != null;
    }

    public static CredentialsOuterClass$Credentials.CredentialsBuilder newBuilder(CredentialsOuterClass$Credentials prototype) {
        return (CredentialsOuterClass$Credentials.CredentialsBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static CredentialsOuterClass$Credentials parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CredentialsOuterClass$Credentials parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CredentialsOuterClass$Credentials parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CredentialsOuterClass$Credentials parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CredentialsOuterClass$Credentials parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CredentialsOuterClass$Credentials parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CredentialsOuterClass$Credentials parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CredentialsOuterClass$Credentials parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CredentialsOuterClass$Credentials parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CredentialsOuterClass$Credentials parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
