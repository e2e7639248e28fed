package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class BulkAccountV2OuterClass$BulkAccountV2 extends GeneratedMessageLite<BulkAccountV2OuterClass$BulkAccountV2, BulkAccountV2OuterClass$BulkAccountV2.BulkAccountV2Builder> implements MessageLiteOrBuilder {
    public static final int TRIAL_FIELD_NUMBER = 1;
    public static final int STUDENT_FIELD_NUMBER = 2;
    public static final int PERSONAL_SUBSCRIPTION_FIELD_NUMBER = 3;
    public static final int TEAM_SUBSCRIPTION_FIELD_NUMBER = 4;
    public static final int ACCOUNT_FIELD_NUMBER = 5;
    public static final int TEAM_FIELD_NUMBER = 6;
    private static final BulkAccountV2OuterClass$BulkAccountV2 DEFAULT_INSTANCE;
    private static volatile Parser<BulkAccountV2OuterClass$BulkAccountV2> PARSER;
    private Trial trial_;
    private Student student_;
    private Subscription personalSubscription_;
    private Subscription teamSubscription_;
    private BulkAccountV2OuterClass$AccountV2 account_;
    private Team team_;

    public static final class BulkAccountV2Builder extends GeneratedMessageLite.Builder<BulkAccountV2OuterClass$BulkAccountV2, BulkAccountV2Builder> implements MessageLiteOrBuilder {
        private BulkAccountV2Builder() {
            super(BulkAccountV2OuterClass$BulkAccountV2.DEFAULT_INSTANCE);
        }
    }

    public enum PlanType implements Internal.EnumLite {
        unknown_plan(0),
        monthly(1),
        yearly(2),
        UNRECOGNIZED(-1);

        private final int value;

        private PlanType(int value) {
            this.value = value;
        }

        public static PlanType forNumber(int number) {
            switch (number) {
                case 0:
                    return unknown_plan;
                case 1:
                    return monthly;
                case 2:
                    return yearly;
                default:
                    return null;
            }
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    public enum Status implements Internal.EnumLite {
        unknown_status(0),
        active(1),
        expired(2),
        UNRECOGNIZED(-1);

        private final int value;

        private Status(int value) {
            this.value = value;
        }

        public static Status forNumber(int number) {
            switch (number) {
                case 0:
                    return unknown_status;
                case 1:
                    return active;
                case 2:
                    return expired;
                default:
                    return null;
            }
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    public static final class Trial extends GeneratedMessageLite<Trial, Trial.TrialBuilder> implements MessageLiteOrBuilder {
        public static final int IS_ACTIVE_FIELD_NUMBER = 1;
        public static final int VALID_UNTIL_FIELD_NUMBER = 2;
        public static final int CREATED_AT_FIELD_NUMBER = 3;
        public static final int DOWNGRADED_FROM_FIELD_NUMBER = 4;
        public static final int TRIAL_TYPE_FIELD_NUMBER = 5;
        private static final Trial DEFAULT_INSTANCE;
        private static volatile Parser<Trial> PARSER;
        private boolean isActive_;
        private String validUntil_ = "";
        private String createdAt_ = "";
        private String downgradedFrom_ = "";
        private String trialType_ = "";

        public static final class TrialBuilder extends GeneratedMessageLite.Builder<Trial, TrialBuilder> implements MessageLiteOrBuilder {
            private TrialBuilder() {
                super(Trial.DEFAULT_INSTANCE);
            }
        }

        static {
            Trial defaultInstance = new Trial();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(Trial.class, defaultInstance);
        }

        private Trial() {
        }

        public static Trial getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static TrialBuilder newBuilder() {
            return (TrialBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static TrialBuilder newBuilder(Trial prototype) {
            return (TrialBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<Trial> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Trial();
                case NEW_BUILDER:
                    return new TrialBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0007\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208", new Object[]{"isActive_", "validUntil_", "createdAt_", "downgradedFrom_", "trialType_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Trial> parser = PARSER;
                    if (parser == null) {
                        synchronized (Trial.class) {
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

        public boolean getIsActive() {
            return this.isActive_;
        }

        public String getValidUntil() {
            return this.validUntil_;
        }

        public String getCreatedAt() {
            return this.createdAt_;
        }

        public String getDowngradedFrom() {
            return this.downgradedFrom_;
        }

        public String getTrialType() {
            return this.trialType_;
        }
    }

    public static final class Student extends GeneratedMessageLite<Student, Student.StudentBuilder> implements MessageLiteOrBuilder {
        public static final int IS_ACTIVE_FIELD_NUMBER = 1;
        public static final int VALID_UNTIL_FIELD_NUMBER = 2;
        public static final int CREATED_AT_FIELD_NUMBER = 3;
        public static final int LOGIN_FIELD_NUMBER = 4;
        private static final Student DEFAULT_INSTANCE;
        private static volatile Parser<Student> PARSER;
        private boolean isActive_;
        private String validUntil_ = "";
        private String createdAt_ = "";
        private String login_ = "";

        public static final class StudentBuilder extends GeneratedMessageLite.Builder<Student, StudentBuilder> implements MessageLiteOrBuilder {
            private StudentBuilder() {
                super(Student.DEFAULT_INSTANCE);
            }
        }

        static {
            Student defaultInstance = new Student();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(Student.class, defaultInstance);
        }

        private Student() {
        }

        public static Student getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static StudentBuilder newBuilder() {
            return (StudentBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static StudentBuilder newBuilder(Student prototype) {
            return (StudentBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<Student> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Student();
                case NEW_BUILDER:
                    return new StudentBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0007\u0002\u0208\u0003\u0208\u0004\u0208", new Object[]{"isActive_", "validUntil_", "createdAt_", "login_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Student> parser = PARSER;
                    if (parser == null) {
                        synchronized (Student.class) {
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

        public boolean getIsActive() {
            return this.isActive_;
        }

        public String getValidUntil() {
            return this.validUntil_;
        }

        public String getCreatedAt() {
            return this.createdAt_;
        }

        public String getLogin() {
            return this.login_;
        }
    }

    public static final class Subscription extends GeneratedMessageLite<Subscription, Subscription.SubscriptionBuilder> implements MessageLiteOrBuilder {
        public static final int PLAN_TYPE_FIELD_NUMBER = 1;
        public static final int REFUNDED_FIELD_NUMBER = 2;
        public static final int AUTO_RENEW_FIELD_NUMBER = 3;
        public static final int REVOKABLE_FIELD_NUMBER = 4;
        public static final int CANCELABLE_FIELD_NUMBER = 5;
        public static final int REACTIVATABLE_FIELD_NUMBER = 6;
        public static final int VERBOSE_PLAN_NAME_FIELD_NUMBER = 7;
        public static final int PLATFORM_FIELD_NUMBER = 8;
        public static final int UPDATED_AT_FIELD_NUMBER = 9;
        public static final int CURRENT_PERIOD_FIELD_NUMBER = 10;
        public static final int VALID_UNTIL_FIELD_NUMBER = 11;
        public static final int CREATED_AT_FIELD_NUMBER = 12;
        public static final int STATUS_FIELD_NUMBER = 13;
        public static final int NOW_FIELD_NUMBER = 14;
        private static final Subscription DEFAULT_INSTANCE;
        private static volatile Parser<Subscription> PARSER;
        private int planType_;
        private boolean refunded_;
        private boolean autoRenew_;
        private boolean revokable_;
        private boolean cancelable_;
        private boolean reactivatable_;
        private String verbosePlanName_ = "";
        private String platform_ = "";
        private String updatedAt_ = "";
        private BulkAccountOuterClass$CurrentPeriod currentPeriod_;
        private String validUntil_ = "";
        private String createdAt_ = "";
        private int status_;
        private String now_ = "";

        public static final class SubscriptionBuilder extends GeneratedMessageLite.Builder<Subscription, SubscriptionBuilder> implements MessageLiteOrBuilder {
            private SubscriptionBuilder() {
                super(Subscription.DEFAULT_INSTANCE);
            }
        }

        static {
            Subscription defaultInstance = new Subscription();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(Subscription.class, defaultInstance);
        }

        private Subscription() {
        }

        public static Subscription getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static SubscriptionBuilder newBuilder() {
            return (SubscriptionBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static SubscriptionBuilder newBuilder(Subscription prototype) {
            return (SubscriptionBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<Subscription> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Subscription();
                case NEW_BUILDER:
                    return new SubscriptionBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000e\u0000\u0000\u0001\u000e\u000e\u0000\u0000\u0000\u0001\u000c\u0002\u0007\u0003\u0007\u0004\u0007\u0005\u0007\u0006\u0007\u0007\u0208\u0008\u0208\u0009\u0208\n\u0009\u000b\u0208\u000c\u0208\r\u000c\u000e\u0208", new Object[]{"planType_", "refunded_", "autoRenew_", "revokable_", "cancelable_", "reactivatable_", "verbosePlanName_", "platform_", "updatedAt_", "currentPeriod_", "validUntil_", "createdAt_", "status_", "now_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Subscription> parser = PARSER;
                    if (parser == null) {
                        synchronized (Subscription.class) {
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

        public PlanType getPlanType() {
            PlanType result = PlanType.forNumber(this.planType_);
            return result == null ? PlanType.UNRECOGNIZED : result;
        }

        public boolean getRefunded() {
            return this.refunded_;
        }

        public boolean getAutoRenew() {
            return this.autoRenew_;
        }

        public boolean getRevokable() {
            return this.revokable_;
        }

        public boolean getCancelable() {
            return this.cancelable_;
        }

        public boolean getReactivatable() {
            return this.reactivatable_;
        }

        public String getVerbosePlanName() {
            return this.verbosePlanName_;
        }

        public String getPlatform() {
            return this.platform_;
        }

        public String getUpdatedAt() {
            return this.updatedAt_;
        }

        public BulkAccountOuterClass$CurrentPeriod getCurrentPeriod() {
            BulkAccountOuterClass$CurrentPeriod value = this.currentPeriod_;
            return value == null ? BulkAccountOuterClass$CurrentPeriod.getDefaultInstance() : value;
        }

        public String getValidUntil() {
            return this.validUntil_;
        }

        public String getCreatedAt() {
            return this.createdAt_;
        }

        public Status getStatus() {
            Status result = Status.forNumber(this.status_);
            return result == null ? Status.UNRECOGNIZED : result;
        }

        public String getNow() {
            return this.now_;
        }
    }

    public static final class Team extends GeneratedMessageLite<Team, Team.TeamBuilder> implements MessageLiteOrBuilder {
        public static final int ID_FIELD_NUMBER = 1;
        public static final int OWNER_FIELD_NUMBER = 2;
        public static final int OWNER_NAME_FIELD_NUMBER = 3;
        public static final int IS_OWNER_FIELD_NUMBER = 4;
        public static final int MEMBERS_COUNT_FIELD_NUMBER = 5;
        public static final int SLOTS_COUNT_FIELD_NUMBER = 6;
        public static final int NAME_FIELD_NUMBER = 7;
        public static final int TWO_FACTOR_AUTH_FIELD_NUMBER = 8;
        public static final int TEAM_PERMISSIONS_FIELD_NUMBER = 9;
        public static final int ENCRYPTION_SCHEMA_FIELD_NUMBER = 10;
        private static final Team DEFAULT_INSTANCE;
        private static volatile Parser<Team> PARSER;
        private int id_;
        private String owner_ = "";
        private String ownerName_ = "";
        private boolean isOwner_;
        private int membersCount_;
        private int slotsCount_;
        private String name_ = "";
        private boolean twoFactorAuth_;
        private Internal.ProtobufList<String> teamPermissions_ = GeneratedMessageLite.emptyProtobufList();
        private int encryptionSchema_;

        public static final class TeamBuilder extends GeneratedMessageLite.Builder<Team, TeamBuilder> implements MessageLiteOrBuilder {
            private TeamBuilder() {
                super(Team.DEFAULT_INSTANCE);
            }
        }

        static {
            Team defaultInstance = new Team();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(Team.class, defaultInstance);
        }

        private Team() {
        }

        public static Team getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static TeamBuilder newBuilder() {
            return (TeamBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static TeamBuilder newBuilder(Team prototype) {
            return (TeamBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<Team> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Team();
                case NEW_BUILDER:
                    return new TeamBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\n\u0000\u0000\u0001\n\n\u0000\u0001\u0000\u0001\u0004\u0002\u0208\u0003\u0208\u0004\u0007\u0005\u0004\u0006\u0004\u0007\u0208\u0008\u0007\u0009\u021a\n\u000c", new Object[]{"id_", "owner_", "ownerName_", "isOwner_", "membersCount_", "slotsCount_", "name_", "twoFactorAuth_", "teamPermissions_", "encryptionSchema_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Team> parser = PARSER;
                    if (parser == null) {
                        synchronized (Team.class) {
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

        public int getId() {
            return this.id_;
        }

        public String getOwner() {
            return this.owner_;
        }

        public String getOwnerName() {
            return this.ownerName_;
        }

        public boolean getIsOwner() {
            return this.isOwner_;
        }

        public int getMembersCount() {
            return this.membersCount_;
        }

        public int getSlotsCount() {
            return this.slotsCount_;
        }

        public String getName() {
            return this.name_;
        }

        public boolean getTwoFactorAuth() {
            return this.twoFactorAuth_;
        }

        public java.util.List<String> getTeamPermissionsList() {
            return this.teamPermissions_;
        }

        public EncryptionSchema getEncryptionSchema() {
            EncryptionSchema result = EncryptionSchema.forNumber(this.encryptionSchema_);
            return result == null ? EncryptionSchema.UNRECOGNIZED : result;
        }
    }

    static {
        BulkAccountV2OuterClass$BulkAccountV2 defaultInstance = new BulkAccountV2OuterClass$BulkAccountV2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(BulkAccountV2OuterClass$BulkAccountV2.class, defaultInstance);
    }

    private BulkAccountV2OuterClass$BulkAccountV2() {
    }

    public static BulkAccountV2OuterClass$BulkAccountV2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static BulkAccountV2Builder newBuilder() {
        return (BulkAccountV2Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static BulkAccountV2Builder newBuilder(BulkAccountV2OuterClass$BulkAccountV2 prototype) {
        return (BulkAccountV2Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<BulkAccountV2OuterClass$BulkAccountV2> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BulkAccountV2OuterClass$BulkAccountV2();
            case NEW_BUILDER:
                return new BulkAccountV2Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0009\u0002\u0009\u0003\u0009\u0004\u0009\u0005\u0009\u0006\u0009", new Object[]{"trial_", "student_", "personalSubscription_", "teamSubscription_", "account_", "team_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<BulkAccountV2OuterClass$BulkAccountV2> parser = PARSER;
                if (parser == null) {
                    synchronized (BulkAccountV2OuterClass$BulkAccountV2.class) {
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

    public Trial getTrial() {
        Trial value = this.trial_;
        return value == null ? Trial.getDefaultInstance() : value;
    }

    public Student getStudent() {
        Student value = this.student_;
        return value == null ? Student.getDefaultInstance() : value;
    }

    public Subscription getPersonalSubscription() {
        Subscription value = this.personalSubscription_;
        return value == null ? Subscription.getDefaultInstance() : value;
    }

    public Subscription getTeamSubscription() {
        Subscription value = this.teamSubscription_;
        return value == null ? Subscription.getDefaultInstance() : value;
    }

    public BulkAccountV2OuterClass$AccountV2 getAccount() {
        BulkAccountV2OuterClass$AccountV2 value = this.account_;
        return value == null ? BulkAccountV2OuterClass$AccountV2.getDefaultInstance() : value;
    }

    public Team getTeam() {
        Team value = this.team_;
        return value == null ? Team.getDefaultInstance() : value;
    }

    public boolean hasTeam() {
        return this.team_ != null;
    }
}
