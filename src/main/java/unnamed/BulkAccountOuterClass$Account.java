package unnamed;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class BulkAccountOuterClass$Account
        extends GeneratedMessageLite<BulkAccountOuterClass$Account, BulkAccountOuterClass$Account.Builder>
        implements MessageLiteOrBuilder {
    public static final int ADDRESS_FIELD_NUMBER = 16;
    public static final int AUTHORIZED_FEATURES_FIELD_NUMBER = 20;
    private static final BulkAccountOuterClass$Account DEFAULT_INSTANCE;
    public static final int COMPANY_FIELD_NUMBER = 15;
    public static final int COUNTRY_CODE_FIELD_NUMBER = 17;
    public static final int CURRENT_PERIOD_FIELD_NUMBER = 18;
    public static final int EXPIRED_SCREEN_TYPE_FIELD_NUMBER = 21;
    public static final int FEATURE_TOGGLES_FIELD_NUMBER = 8;
    public static final int FULL_NAME_FIELD_NUMBER = 14;
    public static final int ID_FIELD_NUMBER = 1;
    public static final int IS_EMAIL_CONFIRMED_FIELD_NUMBER = 3;
    public static final int IS_SUBSCRIBED_TO_MARKETING_EMAILS_FIELD_NUMBER = 23;
    public static final int NEED_TO_UPDATE_SUBSCRIPTION_FIELD_NUMBER = 4;
    public static final int NOW_FIELD_NUMBER = 11;
    private static volatile Parser<BulkAccountOuterClass$Account> PARSER = null;
    public static final int PLAN_TYPE_FIELD_NUMBER = 12;
    public static final int PRO_MODE_FIELD_NUMBER = 5;
    public static final int REGISTERED_AT_FIELD_NUMBER = 10;
    public static final int TAX_ID_FIELD_NUMBER = 22;
    public static final int TEAM_DISPLAY_NAME_FIELD_NUMBER = 19;
    public static final int TEAM_FIELD_NUMBER = 7;
    public static final int TWO_FACTOR_AUTH_FIELD_NUMBER = 6;
    public static final int UPDATED_AT_FIELD_NUMBER = 9;
    public static final int USER_ID_FIELD_NUMBER = 2;
    public static final int USER_TYPE_FIELD_NUMBER = 13;
    private AuthorizedFeatures authorizedFeatures_;
    private BulkAccountOuterClass$CurrentPeriod currentPeriod_;
    private int expiredScreenType_;
    private FeatureToggles featureToggles_;
    private int id_;
    private boolean isEmailConfirmed_;
    private boolean isSubscribedToMarketingEmails_;
    private boolean needToUpdateSubscription_;
    private boolean proMode_;
    private boolean team_;
    private boolean twoFactorAuth_;
    private int userId_;
    private String updatedAt_ = "";
    private String registeredAt_ = "";
    private String now_ = "";
    private String planType_ = "";
    private String userType_ = "";
    private String fullName_ = "";
    private String company_ = "";
    private String address_ = "";
    private String countryCode_ = "";
    private String teamDisplayName_ = "";
    private String taxId_ = "";

    public enum ExpiredScreenType implements Internal.EnumLite {
        UNKNOWN_TYPE(0),
        TRIAL(1),
        PREMIUM(2),
        TEAM_OWNER(3),
        TRIAL_TEAM_OWNER(4),
        GITHUB_STUDENT(5),
        GITHUB_TEACHER(6),
        TEAM_MEMBER(7),
        TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS(8),
        UNRECOGNIZED(-1);

        public static final int GITHUB_STUDENT_VALUE = 5;
        public static final int GITHUB_TEACHER_VALUE = 6;
        public static final int PREMIUM_VALUE = 2;
        public static final int TEAM_MEMBER_VALUE = 7;
        public static final int TEAM_OWNER_VALUE = 3;
        public static final int TRIAL_TEAM_OWNER_VALUE = 4;
        public static final int TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS_VALUE = 8;
        public static final int TRIAL_VALUE = 1;
        public static final int UNKNOWN_TYPE_VALUE = 0;
        private static final Internal.EnumLiteMap<ExpiredScreenType> internalValueMap =
                new Internal.EnumLiteMap<ExpiredScreenType>() {
                    @Override
                    public ExpiredScreenType findValueByNumber(int number) {
                        return ExpiredScreenType.forNumber(number);
                    }
                };
        private final int value;

        private static final class ExpiredScreenTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new ExpiredScreenTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return ExpiredScreenType.forNumber(number) != null;
            }
        }

        private ExpiredScreenType(int value) {
            this.value = value;
        }

        public static ExpiredScreenType forNumber(int number) {
            switch (number) {
                case 0:
                    return UNKNOWN_TYPE;
                case 1:
                    return TRIAL;
                case 2:
                    return PREMIUM;
                case 3:
                    return TEAM_OWNER;
                case 4:
                    return TRIAL_TEAM_OWNER;
                case 5:
                    return GITHUB_STUDENT;
                case 6:
                    return GITHUB_TEACHER;
                case 7:
                    return TEAM_MEMBER;
                case 8:
                    return TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ExpiredScreenType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return ExpiredScreenTypeVerifier.verifier;
        }

        @Deprecated
        public static ExpiredScreenType valueOf(int number) {
            return forNumber(number);
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
    }

    public static final class AuthorizedFeatures
            extends GeneratedMessageLite<AuthorizedFeatures, AuthorizedFeatures.Builder>
            implements MessageLiteOrBuilder {
        public static final int GENERATE_MULTI_KEY_PAIR_FIELD_NUMBER = 8;
        public static final int SHOW_BELL_FIELD_NUMBER = 2;
        public static final int SHOW_CREATE_TEAM_PROMOTIONS_FIELD_NUMBER = 1;
        public static final int SHOW_GITHUB_ACCOUNT_SECTION_FIELD_NUMBER = 3;
        public static final int SHOW_POP_UP_ONBOARDING_TOUR_FIELD_NUMBER = 7;
        public static final int SHOW_SUBSCRIPTION_SECTION_FIELD_NUMBER = 4;
        public static final int SHOW_TEAM_MEMBER_ACTIVATION_INTO_IDENTITIES_TOUR_FIELD_NUMBER = 6;
        public static final int SHOW_TRIAL_SECTION_FIELD_NUMBER = 5;
        private static final AuthorizedFeatures DEFAULT_INSTANCE;
        private static volatile Parser<AuthorizedFeatures> PARSER;
        private boolean generateMultiKeyPair_;
        private boolean showBell_;
        private boolean showCreateTeamPromotions_;
        private boolean showGithubAccountSection_;
        private boolean showPopUpOnboardingTour_;
        private boolean showSubscriptionSection_;
        private boolean showTeamMemberActivationIntoIdentitiesTour_;
        private boolean showTrialSection_;

        public static final class Builder
                extends GeneratedMessageLite.Builder<AuthorizedFeatures, AuthorizedFeatures.Builder>
                implements MessageLiteOrBuilder {
            private Builder() {
                super(AuthorizedFeatures.DEFAULT_INSTANCE);
            }
        }

        static {
            AuthorizedFeatures authorizedFeatures = new AuthorizedFeatures();
            DEFAULT_INSTANCE = authorizedFeatures;
            GeneratedMessageLite.registerDefaultInstance(AuthorizedFeatures.class, authorizedFeatures);
        }

        private AuthorizedFeatures() {
        }

        private void clearGenerateMultiKeyPair() {
            this.generateMultiKeyPair_ = false;
        }

        private void clearShowBell() {
            this.showBell_ = false;
        }

        private void clearShowCreateTeamPromotions() {
            this.showCreateTeamPromotions_ = false;
        }

        private void clearShowGithubAccountSection() {
            this.showGithubAccountSection_ = false;
        }

        private void clearShowPopUpOnboardingTour() {
            this.showPopUpOnboardingTour_ = false;
        }

        private void clearShowSubscriptionSection() {
            this.showSubscriptionSection_ = false;
        }

        private void clearShowTeamMemberActivationIntoIdentitiesTour() {
            this.showTeamMemberActivationIntoIdentitiesTour_ = false;
        }

        private void clearShowTrialSection() {
            this.showTrialSection_ = false;
        }

        public static AuthorizedFeatures getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static AuthorizedFeatures parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static AuthorizedFeatures parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Parser<AuthorizedFeatures> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setGenerateMultiKeyPair(boolean value) {
            this.generateMultiKeyPair_ = value;
        }

        private void setShowBell(boolean value) {
            this.showBell_ = value;
        }

        private void setShowCreateTeamPromotions(boolean value) {
            this.showCreateTeamPromotions_ = value;
        }

        private void setShowGithubAccountSection(boolean value) {
            this.showGithubAccountSection_ = value;
        }

        private void setShowPopUpOnboardingTour(boolean value) {
            this.showPopUpOnboardingTour_ = value;
        }

        private void setShowSubscriptionSection(boolean value) {
            this.showSubscriptionSection_ = value;
        }

        private void setShowTeamMemberActivationIntoIdentitiesTour(boolean value) {
            this.showTeamMemberActivationIntoIdentitiesTour_ = value;
        }

        private void setShowTrialSection(boolean value) {
            this.showTrialSection_ = value;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AuthorizedFeatures();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {
                            "showCreateTeamPromotions_",
                            "showBell_",
                            "showGithubAccountSection_",
                            "showSubscriptionSection_",
                            "showTrialSection_",
                            "showTeamMemberActivationIntoIdentitiesTour_",
                            "showPopUpOnboardingTour_",
                            "generateMultiKeyPair_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0007\u0002\u0007\u0003\u0007\u0004\u0007\u0005\u0007\u0006\u0007\u0007\u0007\b\u0007", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AuthorizedFeatures> parser = PARSER;
                    if (parser == null) {
                        synchronized (AuthorizedFeatures.class) {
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

        public boolean getGenerateMultiKeyPair() {
            return this.generateMultiKeyPair_;
        }

        public boolean getShowBell() {
            return this.showBell_;
        }

        public boolean getShowCreateTeamPromotions() {
            return this.showCreateTeamPromotions_;
        }

        public boolean getShowGithubAccountSection() {
            return this.showGithubAccountSection_;
        }

        public boolean getShowPopUpOnboardingTour() {
            return this.showPopUpOnboardingTour_;
        }

        public boolean getShowSubscriptionSection() {
            return this.showSubscriptionSection_;
        }

        public boolean getShowTeamMemberActivationIntoIdentitiesTour() {
            return this.showTeamMemberActivationIntoIdentitiesTour_;
        }

        public boolean getShowTrialSection() {
            return this.showTrialSection_;
        }

        public static Builder newBuilder(AuthorizedFeatures authorizedFeatures) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(authorizedFeatures);
        }

        public static AuthorizedFeatures parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static AuthorizedFeatures parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
        }

        public static AuthorizedFeatures parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static AuthorizedFeatures parseFrom(ByteString bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
        }

        public static AuthorizedFeatures parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AuthorizedFeatures parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AuthorizedFeatures parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static AuthorizedFeatures parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static AuthorizedFeatures parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AuthorizedFeatures parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
    }

    public static final class FeatureToggles
            extends GeneratedMessageLite<FeatureToggles, FeatureToggles.Builder>
            implements MessageLiteOrBuilder {
        public static final int ENCRYPTION_SCHEMA_FIELD_NUMBER = 1;
        private static final FeatureToggles DEFAULT_INSTANCE;
        private static volatile Parser<FeatureToggles> PARSER;
        private int encryptionSchema_;

        public static final class Builder
                extends GeneratedMessageLite.Builder<FeatureToggles, FeatureToggles.Builder>
                implements MessageLiteOrBuilder {
            private Builder() {
                super(FeatureToggles.DEFAULT_INSTANCE);
            }
        }

        static {
            FeatureToggles featureToggles = new FeatureToggles();
            DEFAULT_INSTANCE = featureToggles;
            GeneratedMessageLite.registerDefaultInstance(FeatureToggles.class, featureToggles);
        }

        private FeatureToggles() {
        }

        private void clearEncryptionSchema() {
            this.encryptionSchema_ = 0;
        }

        public static FeatureToggles getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static FeatureToggles parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static FeatureToggles parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Parser<FeatureToggles> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setEncryptionSchema(EncryptionSchema encryptionSchema) {
            this.encryptionSchema_ = encryptionSchema.getNumber();
        }

        private void setEncryptionSchemaValue(int value) {
            this.encryptionSchema_ = value;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new FeatureToggles();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f", new Object[]{"encryptionSchema_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<FeatureToggles> parser = PARSER;
                    if (parser == null) {
                        synchronized (FeatureToggles.class) {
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

        public EncryptionSchema getEncryptionSchema() {
            EncryptionSchema schema = EncryptionSchema.forNumber(this.encryptionSchema_);
            return schema == null ? EncryptionSchema.UNRECOGNIZED : schema;
        }

        public int getEncryptionSchemaValue() {
            return this.encryptionSchema_;
        }

        public static Builder newBuilder(FeatureToggles featureToggles) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(featureToggles);
        }

        public static FeatureToggles parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static FeatureToggles parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
        }

        public static FeatureToggles parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static FeatureToggles parseFrom(ByteString bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
        }

        public static FeatureToggles parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static FeatureToggles parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static FeatureToggles parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static FeatureToggles parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static FeatureToggles parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static FeatureToggles parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
    }

    public static final class Builder
            extends GeneratedMessageLite.Builder<BulkAccountOuterClass$Account, BulkAccountOuterClass$Account.Builder>
            implements MessageLiteOrBuilder {
        private Builder() {
            super(BulkAccountOuterClass$Account.DEFAULT_INSTANCE);
        }
    }

    static {
        BulkAccountOuterClass$Account account = new BulkAccountOuterClass$Account();
        DEFAULT_INSTANCE = account;
        GeneratedMessageLite.registerDefaultInstance(BulkAccountOuterClass$Account.class, account);
    }

    private BulkAccountOuterClass$Account() {
    }

    private void clearAddress() {
        this.address_ = getDefaultInstance().getAddress();
    }

    private void clearAuthorizedFeatures() {
        this.authorizedFeatures_ = null;
    }

    private void clearCompany() {
        this.company_ = getDefaultInstance().getCompany();
    }

    private void clearCountryCode() {
        this.countryCode_ = getDefaultInstance().getCountryCode();
    }

    private void clearCurrentPeriod() {
        this.currentPeriod_ = null;
    }

    private void clearExpiredScreenType() {
        this.expiredScreenType_ = 0;
    }

    private void clearFeatureToggles() {
        this.featureToggles_ = null;
    }

    private void clearFullName() {
        this.fullName_ = getDefaultInstance().getFullName();
    }

    private void clearId() {
        this.id_ = 0;
    }

    private void clearIsEmailConfirmed() {
        this.isEmailConfirmed_ = false;
    }

    private void clearIsSubscribedToMarketingEmails() {
        this.isSubscribedToMarketingEmails_ = false;
    }

    private void clearNeedToUpdateSubscription() {
        this.needToUpdateSubscription_ = false;
    }

    private void clearNow() {
        this.now_ = getDefaultInstance().getNow();
    }

    private void clearPlanType() {
        this.planType_ = getDefaultInstance().getPlanType();
    }

    private void clearProMode() {
        this.proMode_ = false;
    }

    private void clearRegisteredAt() {
        this.registeredAt_ = getDefaultInstance().getRegisteredAt();
    }

    private void clearTaxId() {
        this.taxId_ = getDefaultInstance().getTaxId();
    }

    private void clearTeam() {
        this.team_ = false;
    }

    private void clearTeamDisplayName() {
        this.teamDisplayName_ = getDefaultInstance().getTeamDisplayName();
    }

    private void clearTwoFactorAuth() {
        this.twoFactorAuth_ = false;
    }

    private void clearUpdatedAt() {
        this.updatedAt_ = getDefaultInstance().getUpdatedAt();
    }

    private void clearUserId() {
        this.userId_ = 0;
    }

    private void clearUserType() {
        this.userType_ = getDefaultInstance().getUserType();
    }

    public static BulkAccountOuterClass$Account getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeAuthorizedFeatures(AuthorizedFeatures authorizedFeatures) {
        authorizedFeatures.getClass();
        AuthorizedFeatures existing = this.authorizedFeatures_;
        if (existing == null || existing == AuthorizedFeatures.getDefaultInstance()) {
            this.authorizedFeatures_ = authorizedFeatures;
        } else {
            this.authorizedFeatures_ = AuthorizedFeatures.newBuilder(this.authorizedFeatures_).mergeFrom(authorizedFeatures).buildPartial();
        }
    }

    private void mergeCurrentPeriod(BulkAccountOuterClass$CurrentPeriod currentPeriod) {
        currentPeriod.getClass();
        BulkAccountOuterClass$CurrentPeriod existing = this.currentPeriod_;
        if (existing == null || existing == BulkAccountOuterClass$CurrentPeriod.getDefaultInstance()) {
            this.currentPeriod_ = currentPeriod;
        } else {
            this.currentPeriod_ = BulkAccountOuterClass$CurrentPeriod.newBuilder(this.currentPeriod_).mergeFrom(currentPeriod).buildPartial();
        }
    }

    private void mergeFeatureToggles(FeatureToggles featureToggles) {
        featureToggles.getClass();
        FeatureToggles existing = this.featureToggles_;
        if (existing == null || existing == FeatureToggles.getDefaultInstance()) {
            this.featureToggles_ = featureToggles;
        } else {
            this.featureToggles_ = FeatureToggles.newBuilder(this.featureToggles_).mergeFrom(featureToggles).buildPartial();
        }
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static BulkAccountOuterClass$Account parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static BulkAccountOuterClass$Account parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<BulkAccountOuterClass$Account> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAddress(String str) {
        str.getClass();
        this.address_ = str;
    }

    private void setAddressBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.address_ = bytes.toStringUtf8();
    }

    private void setAuthorizedFeatures(AuthorizedFeatures authorizedFeatures) {
        authorizedFeatures.getClass();
        this.authorizedFeatures_ = authorizedFeatures;
    }

    private void setCompany(String str) {
        str.getClass();
        this.company_ = str;
    }

    private void setCompanyBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.company_ = bytes.toStringUtf8();
    }

    private void setCountryCode(String str) {
        str.getClass();
        this.countryCode_ = str;
    }

    private void setCountryCodeBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.countryCode_ = bytes.toStringUtf8();
    }

    private void setCurrentPeriod(BulkAccountOuterClass$CurrentPeriod currentPeriod) {
        currentPeriod.getClass();
        this.currentPeriod_ = currentPeriod;
    }

    private void setExpiredScreenType(ExpiredScreenType expiredScreenType) {
        this.expiredScreenType_ = expiredScreenType.getNumber();
    }

    private void setExpiredScreenTypeValue(int value) {
        this.expiredScreenType_ = value;
    }

    private void setFeatureToggles(FeatureToggles featureToggles) {
        featureToggles.getClass();
        this.featureToggles_ = featureToggles;
    }

    private void setFullName(String str) {
        str.getClass();
        this.fullName_ = str;
    }

    private void setFullNameBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.fullName_ = bytes.toStringUtf8();
    }

    private void setId(int value) {
        this.id_ = value;
    }

    private void setIsEmailConfirmed(boolean value) {
        this.isEmailConfirmed_ = value;
    }

    private void setIsSubscribedToMarketingEmails(boolean value) {
        this.isSubscribedToMarketingEmails_ = value;
    }

    private void setNeedToUpdateSubscription(boolean value) {
        this.needToUpdateSubscription_ = value;
    }

    private void setNow(String str) {
        str.getClass();
        this.now_ = str;
    }

    private void setNowBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.now_ = bytes.toStringUtf8();
    }

    private void setPlanType(String str) {
        str.getClass();
        this.planType_ = str;
    }

    private void setPlanTypeBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.planType_ = bytes.toStringUtf8();
    }

    private void setProMode(boolean value) {
        this.proMode_ = value;
    }

    private void setRegisteredAt(String str) {
        str.getClass();
        this.registeredAt_ = str;
    }

    private void setRegisteredAtBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.registeredAt_ = bytes.toStringUtf8();
    }

    private void setTaxId(String str) {
        str.getClass();
        this.taxId_ = str;
    }

    private void setTaxIdBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.taxId_ = bytes.toStringUtf8();
    }

    private void setTeam(boolean value) {
        this.team_ = value;
    }

    private void setTeamDisplayName(String str) {
        str.getClass();
        this.teamDisplayName_ = str;
    }

    private void setTeamDisplayNameBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.teamDisplayName_ = bytes.toStringUtf8();
    }

    private void setTwoFactorAuth(boolean value) {
        this.twoFactorAuth_ = value;
    }

    private void setUpdatedAt(String str) {
        str.getClass();
        this.updatedAt_ = str;
    }

    private void setUpdatedAtBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.updatedAt_ = bytes.toStringUtf8();
    }

    private void setUserId(int value) {
        this.userId_ = value;
    }

    private void setUserType(String str) {
        str.getClass();
        this.userType_ = str;
    }

    private void setUserTypeBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.userType_ = bytes.toStringUtf8();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BulkAccountOuterClass$Account();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {
                        "id_",
                        "userId_",
                        "isEmailConfirmed_",
                        "needToUpdateSubscription_",
                        "proMode_",
                        "twoFactorAuth_",
                        "team_",
                        "featureToggles_",
                        "updatedAt_",
                        "registeredAt_",
                        "now_",
                        "planType_",
                        "userType_",
                        "fullName_",
                        "company_",
                        "address_",
                        "countryCode_",
                        "currentPeriod_",
                        "teamDisplayName_",
                        "authorizedFeatures_",
                        "expiredScreenType_",
                        "taxId_",
                        "isSubscribedToMarketingEmails_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0017\u0000\u0000\u0001\u0017\u0017\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\u0007\u0004\u0007\u0005\u0007\u0006\u0007\u0007\u0007\b\t\t\u0208\n\u0208\u000b\u0208\f\u0208\r\u0208\u000e\u0208\u000f\u0208\u0010\u0208\u0011\u0208\u0012\t\u0013\u0208\u0014\t\u0015\f\u0016\u0208\u0017\u0007", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<BulkAccountOuterClass$Account> parser = PARSER;
                if (parser == null) {
                    synchronized (BulkAccountOuterClass$Account.class) {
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

    public String getAddress() {
        return this.address_;
    }

    public ByteString getAddressBytes() {
        return ByteString.copyFromUtf8(this.address_);
    }

    public AuthorizedFeatures getAuthorizedFeatures() {
        AuthorizedFeatures features = this.authorizedFeatures_;
        return features == null ? AuthorizedFeatures.getDefaultInstance() : features;
    }

    public String getCompany() {
        return this.company_;
    }

    public ByteString getCompanyBytes() {
        return ByteString.copyFromUtf8(this.company_);
    }

    public String getCountryCode() {
        return this.countryCode_;
    }

    public ByteString getCountryCodeBytes() {
        return ByteString.copyFromUtf8(this.countryCode_);
    }

    public BulkAccountOuterClass$CurrentPeriod getCurrentPeriod() {
        BulkAccountOuterClass$CurrentPeriod period = this.currentPeriod_;
        return period == null ? BulkAccountOuterClass$CurrentPeriod.getDefaultInstance() : period;
    }

    public ExpiredScreenType getExpiredScreenType() {
        ExpiredScreenType type = ExpiredScreenType.forNumber(this.expiredScreenType_);
        return type == null ? ExpiredScreenType.UNRECOGNIZED : type;
    }

    public int getExpiredScreenTypeValue() {
        return this.expiredScreenType_;
    }

    public FeatureToggles getFeatureToggles() {
        FeatureToggles toggles = this.featureToggles_;
        return toggles == null ? FeatureToggles.getDefaultInstance() : toggles;
    }

    public String getFullName() {
        return this.fullName_;
    }

    public ByteString getFullNameBytes() {
        return ByteString.copyFromUtf8(this.fullName_);
    }

    public int getId() {
        return this.id_;
    }

    public boolean getIsEmailConfirmed() {
        return this.isEmailConfirmed_;
    }

    public boolean getIsSubscribedToMarketingEmails() {
        return this.isSubscribedToMarketingEmails_;
    }

    public boolean getNeedToUpdateSubscription() {
        return this.needToUpdateSubscription_;
    }

    public String getNow() {
        return this.now_;
    }

    public ByteString getNowBytes() {
        return ByteString.copyFromUtf8(this.now_);
    }

    public String getPlanType() {
        return this.planType_;
    }

    public ByteString getPlanTypeBytes() {
        return ByteString.copyFromUtf8(this.planType_);
    }

    public boolean getProMode() {
        return this.proMode_;
    }

    public String getRegisteredAt() {
        return this.registeredAt_;
    }

    public ByteString getRegisteredAtBytes() {
        return ByteString.copyFromUtf8(this.registeredAt_);
    }

    public String getTaxId() {
        return this.taxId_;
    }

    public ByteString getTaxIdBytes() {
        return ByteString.copyFromUtf8(this.taxId_);
    }

    public boolean getTeam() {
        return this.team_;
    }

    public String getTeamDisplayName() {
        return this.teamDisplayName_;
    }

    public ByteString getTeamDisplayNameBytes() {
        return ByteString.copyFromUtf8(this.teamDisplayName_);
    }

    public boolean getTwoFactorAuth() {
        return this.twoFactorAuth_;
    }

    public String getUpdatedAt() {
        return this.updatedAt_;
    }

    public ByteString getUpdatedAtBytes() {
        return ByteString.copyFromUtf8(this.updatedAt_);
    }

    public int getUserId() {
        return this.userId_;
    }

    public String getUserType() {
        return this.userType_;
    }

    public ByteString getUserTypeBytes() {
        return ByteString.copyFromUtf8(this.userType_);
    }

    public boolean hasAuthorizedFeatures() {
        return this.authorizedFeatures_ != null;
    }

    public boolean hasCurrentPeriod() {
        return this.currentPeriod_ != null;
    }

    public boolean hasFeatureToggles() {
        return this.featureToggles_ != null;
    }

    public static BulkAccountOuterClass$Account.Builder newBuilder(BulkAccountOuterClass$Account account) {
        return (BulkAccountOuterClass$Account.Builder) DEFAULT_INSTANCE.createBuilder(account);
    }

    public static BulkAccountOuterClass$Account parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static BulkAccountOuterClass$Account parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static BulkAccountOuterClass$Account parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static BulkAccountOuterClass$Account parseFrom(ByteString bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static BulkAccountOuterClass$Account parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BulkAccountOuterClass$Account parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BulkAccountOuterClass$Account parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static BulkAccountOuterClass$Account parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static BulkAccountOuterClass$Account parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BulkAccountOuterClass$Account parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
