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

public final class DeviceInfo$DeviceInfoRequest extends com.google.protobuf.GeneratedMessageLite<DeviceInfo$DeviceInfoRequest, DeviceInfo$DeviceInfoRequest.DeviceInfoRequestBuilder> implements MessageLiteOrBuilder {
    public static final int APP_VERSION_FIELD_NUMBER = 7;
    private static final DeviceInfo$DeviceInfoRequest DEFAULT_INSTANCE;
    public static final int MOBILE_TYPE_FIELD_NUMBER = 5;
    public static final int NAME_FIELD_NUMBER = 1;
    public static final int OS_VERSION_FIELD_NUMBER = 6;
    private static volatile Parser<DeviceInfo$DeviceInfoRequest> PARSER = null;
    public static final int PUSH_TOKEN_FIELD_NUMBER = 4;
    public static final int SUB_NAME_FIELD_NUMBER = 2;
    public static final int TOKEN_FIELD_NUMBER = 3;
    private String appVersion_;
    private int mobileType_;
    private String name_;
    private String osVersion_;
    private String pushToken_;
    private String subName_;
    private String token_;

    public static final class DeviceInfoRequestBuilder extends GeneratedMessageLite.Builder<DeviceInfo$DeviceInfoRequest, DeviceInfoRequestBuilder> implements MessageLiteOrBuilder {
        private DeviceInfoRequestBuilder() {
            super(DeviceInfo$DeviceInfoRequest.DEFAULT_INSTANCE);
        }

        public DeviceInfoRequestBuilder setAppVersion2(String value) {
            copyOnWrite();
            ((DeviceInfo$DeviceInfoRequest) this.instance).setAppVersion(value);
            return this;
        }

        public DeviceInfoRequestBuilder setMobileType2(DevicePlatform value) {
            copyOnWrite();
            ((DeviceInfo$DeviceInfoRequest) this.instance).setMobileType(value);
            return this;
        }

        public DeviceInfoRequestBuilder setName2(String value) {
            copyOnWrite();
            ((DeviceInfo$DeviceInfoRequest) this.instance).setName(value);
            return this;
        }

        public DeviceInfoRequestBuilder setOsVersion2(String value) {
            copyOnWrite();
            ((DeviceInfo$DeviceInfoRequest) this.instance).setOsVersion(value);
            return this;
        }

        public DeviceInfoRequestBuilder setPushToken2(String value) {
            copyOnWrite();
            ((DeviceInfo$DeviceInfoRequest) this.instance).setPushToken(value);
            return this;
        }

        public DeviceInfoRequestBuilder setSubName2(String value) {
            copyOnWrite();
            ((DeviceInfo$DeviceInfoRequest) this.instance).setSubName(value);
            return this;
        }

        public DeviceInfoRequestBuilder setToken2(String value) {
            copyOnWrite();
            ((DeviceInfo$DeviceInfoRequest) this.instance).setToken(value);
            return this;
        }
    }

    static {
        DeviceInfo$DeviceInfoRequest deviceInfo$DeviceInfoRequest = new DeviceInfo$DeviceInfoRequest();
        DEFAULT_INSTANCE = deviceInfo$DeviceInfoRequest;
        GeneratedMessageLite.registerDefaultInstance(DeviceInfo$DeviceInfoRequest.class, deviceInfo$DeviceInfoRequest);
    }

    private DeviceInfo$DeviceInfoRequest() {
        this.name_ = "";
        this.subName_ = "";
        this.token_ = "";
        this.pushToken_ = "";
        this.osVersion_ = "";
        this.appVersion_ = "";
    }

    private void clearAppVersion() {
        this.appVersion_ = getDefaultInstance().getAppVersion();
    }

    private void clearMobileType() {
        this.mobileType_ = 0;
    }

    private void clearName() {
        this.name_ = getDefaultInstance().getName();
    }

    private void clearOsVersion() {
        this.osVersion_ = getDefaultInstance().getOsVersion();
    }

    private void clearPushToken() {
        this.pushToken_ = getDefaultInstance().getPushToken();
    }

    private void clearSubName() {
        this.subName_ = getDefaultInstance().getSubName();
    }

    private void clearToken() {
        this.token_ = getDefaultInstance().getToken();
    }

    public static DeviceInfo$DeviceInfoRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DeviceInfoRequestBuilder newBuilder() {
        return (DeviceInfoRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DeviceInfo$DeviceInfoRequest parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<DeviceInfo$DeviceInfoRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAppVersion(String value) {
        value.getClass();
        this.appVersion_ = value;
    }

    private void setAppVersionBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.appVersion_ = value.toStringUtf8();
    }

    private void setMobileType(DevicePlatform value) {
        this.mobileType_ = value.getNumber();
    }

    private void setMobileTypeValue(int value) {
        this.mobileType_ = value;
    }

    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }

    private void setNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }

    private void setOsVersion(String value) {
        value.getClass();
        this.osVersion_ = value;
    }

    private void setOsVersionBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.osVersion_ = value.toStringUtf8();
    }

    private void setPushToken(String value) {
        value.getClass();
        this.pushToken_ = value;
    }

    private void setPushTokenBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.pushToken_ = value.toStringUtf8();
    }

    private void setSubName(String value) {
        value.getClass();
        this.subName_ = value;
    }

    private void setSubNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.subName_ = value.toStringUtf8();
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
                return new DeviceInfo$DeviceInfoRequest();
            case NEW_BUILDER:
                return new DeviceInfoRequestBuilder();
            case BUILD_MESSAGE_INFO:
                // encoded field layout for the lite runtime, matched to the field names below
                return newMessageInfo(DEFAULT_INSTANCE, "\0\u0007\0\0\u0001\u0007\u0007\0\0\0\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\f\u0006\u0208\u0007\u0208", new Object[]{"name_", "subName_", "token_", "pushToken_", "mobileType_", "osVersion_", "appVersion_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<DeviceInfo$DeviceInfoRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceInfo$DeviceInfoRequest.class) {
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

    public String getAppVersion() {
        return this.appVersion_;
    }

    public ByteString getAppVersionBytes() {
        return ByteString.copyFromUtf8(this.appVersion_);
    }

    public DevicePlatform getMobileType() {
        DevicePlatform result = DevicePlatform.forNumber(this.mobileType_);
        return result == null ? DevicePlatform.UNRECOGNIZED : result;
    }

    public int getMobileTypeValue() {
        return this.mobileType_;
    }

    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    public String getOsVersion() {
        return this.osVersion_;
    }

    public ByteString getOsVersionBytes() {
        return ByteString.copyFromUtf8(this.osVersion_);
    }

    public String getPushToken() {
        return this.pushToken_;
    }

    public ByteString getPushTokenBytes() {
        return ByteString.copyFromUtf8(this.pushToken_);
    }

    public String getSubName() {
        return this.subName_;
    }

    public ByteString getSubNameBytes() {
        return ByteString.copyFromUtf8(this.subName_);
    }

    public String getToken() {
        return this.token_;
    }

    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    public static DeviceInfoRequestBuilder newBuilder(DeviceInfo$DeviceInfoRequest prototype) {
        return (DeviceInfoRequestBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static DeviceInfo$DeviceInfoRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static DeviceInfo$DeviceInfoRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
