/*
 * Holds one device record as a protobuf lite message: a numeric id, seven text fields, a platform
 * code and two flags, each tied to a wire tag by the constants below. Every parse method passes
 * its input to GeneratedMessageLite together with the shared default instance. The runtime then
 * calls dynamicMethod to get fresh instances, the field layout and the parser. The private clear
 * and set methods change a message's fields in place. Strings start as "" and numbers as 0 or
 * false, so no getter returns null.
 */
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

public final class DeviceInfo$DeviceInfoResponse extends GeneratedMessageLite<DeviceInfo$DeviceInfoResponse, DeviceInfo$DeviceInfoResponse.Builder> implements MessageLiteOrBuilder {
  /**
   * Field numbers are the tags written on the wire and are not in declaration order; changing one
   * stops this class from reading data written under the old number.
   */
  public static final int APP_VERSION_FIELD_NUMBER = 8;

  /**
   * Set once in the static block and never replaced; it serves as the template for parsing, for
   * builders and for the string clear methods.
   */
  private static final DeviceInfo$DeviceInfoResponse DEFAULT_INSTANCE;

  public static final int ID_FIELD_NUMBER = 1;

  public static final int IS_ACTIVE_FIELD_NUMBER = 11;

  public static final int LATEST_ACTIVITY_FIELD_NUMBER = 9;

  public static final int LOGOUTABLE_FIELD_NUMBER = 10;

  public static final int MOBILE_TYPE_FIELD_NUMBER = 6;

  public static final int NAME_FIELD_NUMBER = 2;

  public static final int OS_VERSION_FIELD_NUMBER = 7;

  /**
   * Created lazily by the GET_PARSER case of dynamicMethod; volatile so that the double-checked
   * locking there publishes a fully built parser to other threads.
   */
  private static volatile Parser<DeviceInfo$DeviceInfoResponse> PARSER = null;

  public static final int PUSH_TOKEN_FIELD_NUMBER = 5;

  public static final int SUB_NAME_FIELD_NUMBER = 3;

  public static final int TOKEN_FIELD_NUMBER = 4;

  private String appVersion_;

  private int id_;

  private boolean isActive_;

  private String latestActivity_;

  private boolean logoutable_;

  /**
   * Kept as a raw int rather than a DevicePlatform so that codes with no matching constant are
   * kept; getMobileType maps the code to a constant on each read.
   */
  private int mobileType_;

  private String name_;

  private String osVersion_;

  private String pushToken_;

  private String subName_;

  private String token_;

  static {
    DeviceInfo$DeviceInfoResponse instance = new DeviceInfo$DeviceInfoResponse();
    DEFAULT_INSTANCE = instance;
    // Registers the instance so the protobuf runtime can look up the default for this class
    // without going through getDefaultInstance.
    GeneratedMessageLite.registerDefaultInstance(DeviceInfo$DeviceInfoResponse.class, instance);
  }

  /**
   * Every string field starts as "", so getters and the Bytes getters never see null; the int and
   * boolean fields keep Java's 0 and false.
   */
  private DeviceInfo$DeviceInfoResponse() {
    this.name_ = "";
    this.subName_ = "";
    this.token_ = "";
    this.pushToken_ = "";
    this.osVersion_ = "";
    this.appVersion_ = "";
    this.latestActivity_ = "";
  }

  private void clearAppVersion() {
    // Takes the value from the default instance, which is "" from the constructor, so a cleared
    // field equals an unset one.
    this.appVersion_ = getDefaultInstance().getAppVersion();
  }

  private void clearId() {
    this.id_ = 0;
  }

  private void clearIsActive() {
    this.isActive_ = false;
  }

  private void clearLatestActivity() {
    this.latestActivity_ = getDefaultInstance().getLatestActivity();
  }

  private void clearLogoutable() {
    this.logoutable_ = false;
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

  public static DeviceInfo$DeviceInfoResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static DeviceInfo$DeviceInfoResponse parseDelimitedFrom(InputStream input) throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Parser<DeviceInfo$DeviceInfoResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private void setAppVersion(String value) {
    // getClass() throws NullPointerException for a null argument before the assignment, so the
    // field never holds null.
    value.getClass();
    this.appVersion_ = value;
  }

  private void setAppVersionBytes(ByteString value) {
    // Throws IllegalArgumentException for bytes that are not valid UTF-8, before the field is
    // touched, so a failed call leaves the old value.
    AbstractMessageLite.checkByteStringIsUtf8(value);
    this.appVersion_ = value.toStringUtf8();
  }

  private void setId(int value) {
    this.id_ = value;
  }

  private void setIsActive(boolean value) {
    this.isActive_ = value;
  }

  private void setLatestActivity(String value) {
    value.getClass();
    this.latestActivity_ = value;
  }

  private void setLatestActivityBytes(ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    this.latestActivity_ = value.toStringUtf8();
  }

  private void setLogoutable(boolean value) {
    this.logoutable_ = value;
  }

  private void setMobileType(DevicePlatform value) {
    // Stores only the enum's number; setMobileTypeValue below stores any int directly, including
    // codes with no DevicePlatform constant.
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
    // The protobuf runtime calls this with one operation kind at a time; arg0 and arg1 are not
    // read by any case here.
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new DeviceInfo$DeviceInfoResponse();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        // The field names are given in tag order 1 to 11, and the runtime uses the layout string
        // and this array together to find each field, so reordering either one breaks both parsing
        // and writing.
        Object[] objects = {
          "id_",
          "name_",
          "subName_",
          "token_",
          "pushToken_",
          "mobileType_",
          "osVersion_",
          "appVersion_",
          "latestActivity_",
          "logoutable_",
          "isActive_"
        };
        // Encoded field layout read by the protobuf runtime
        String info = "\000\013\000\000\001\013\013\000\000\000\001\004\002Ȉ\003Ȉ\004Ȉ\005Ȉ\006\f\007Ȉ\bȈ\tȈ\n\007\013\007";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<DeviceInfo$DeviceInfoResponse> parser = PARSER;
        // Double-checked locking: the unsynchronized read handles the common case, and the second
        // read inside the lock stops two threads from each creating a parser.
        if (parser == null)
          synchronized (DeviceInfo$DeviceInfoResponse.class) {
            parser = PARSER;
            if (parser == null) {
              // The parser builds each message from DEFAULT_INSTANCE.
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              PARSER = parser;
            } 
          }  
        return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
        // Always reports 1, meaning initialized, because this message has no required fields to
        // check.
        return Byte.valueOf((byte)1);
      case SET_MEMOIZED_IS_INITIALIZED:
        // Nothing is memoized, so the value the runtime passes is ignored.
        return null;
    } 
    // Any operation kind not handled above ends up here, so adding a kind to the runtime without a
    // case here fails loudly.
    throw new UnsupportedOperationException();
  }

  public String getAppVersion() {
    return this.appVersion_;
  }

  public ByteString getAppVersionBytes() {
    // Encodes the stored string as UTF-8 into a new ByteString on every call; callers that read it
    // often may want to keep the result.
    return ByteString.copyFromUtf8(this.appVersion_);
  }

  public int getId() {
    return this.id_;
  }

  public boolean getIsActive() {
    return this.isActive_;
  }

  public String getLatestActivity() {
    return this.latestActivity_;
  }

  public ByteString getLatestActivityBytes() {
    return ByteString.copyFromUtf8(this.latestActivity_);
  }

  public boolean getLogoutable() {
    return this.logoutable_;
  }

  public DevicePlatform getMobileType() {
    // Example: a tag-6 value read from the wire that has no DevicePlatform constant makes
    // forNumber return null, so this returns UNRECOGNIZED, while getMobileTypeValue still returns
    // the original number.
    DevicePlatform result = DevicePlatform.forNumber(this.mobileType_);
    return (result == null) ? DevicePlatform.UNRECOGNIZED : result;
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

  public static Builder newBuilder(DeviceInfo$DeviceInfoResponse prototype) {
    // The builder starts with a copy of the prototype's field values, so later builder changes do
    // not alter the prototype.
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static DeviceInfo$DeviceInfoResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // be read one after another from one stream.
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    // The extension registry is passed on to the runtime unchanged.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(InputStream input) throws IOException {
    // Reads the stream to its end as a single message; for a stream that holds several messages,
    // use parseDelimitedFrom instead.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(CodedInputStream input) throws IOException {
    // Reads from the stream's current position; these overloads differ only in the input type they
    // accept.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static DeviceInfo$DeviceInfoResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * Declares no setters of its own; all behavior comes from GeneratedMessageLite.Builder.
   */
  public static final class Builder extends GeneratedMessageLite.Builder<DeviceInfo$DeviceInfoResponse, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      // Every new builder starts from the default instance, so all fields hold their empty or zero
      // values until changed.
      super(DeviceInfo$DeviceInfoResponse.DEFAULT_INSTANCE);
    }
  }
}
