package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class BulkAccountOuterClass$CurrentPeriod extends GeneratedMessageLite<BulkAccountOuterClass$CurrentPeriod, BulkAccountOuterClass$CurrentPeriod.CurrentPeriodBuilder> implements MessageLiteOrBuilder {
    public static final int FROM_FIELD_NUMBER = 1;
    public static final int UNTIL_FIELD_NUMBER = 2;
    private static final BulkAccountOuterClass$CurrentPeriod DEFAULT_INSTANCE;
    private static volatile Parser<BulkAccountOuterClass$CurrentPeriod> PARSER;
    private String from_ = "";
    private String until_ = "";

    public static final class CurrentPeriodBuilder extends GeneratedMessageLite.Builder<BulkAccountOuterClass$CurrentPeriod, CurrentPeriodBuilder> implements MessageLiteOrBuilder {
        private CurrentPeriodBuilder() {
            super(BulkAccountOuterClass$CurrentPeriod.DEFAULT_INSTANCE);
        }
    }

    static {
        BulkAccountOuterClass$CurrentPeriod defaultInstance = new BulkAccountOuterClass$CurrentPeriod();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(BulkAccountOuterClass$CurrentPeriod.class, defaultInstance);
    }

    private BulkAccountOuterClass$CurrentPeriod() {
    }

    public static BulkAccountOuterClass$CurrentPeriod getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CurrentPeriodBuilder newBuilder() {
        return (CurrentPeriodBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CurrentPeriodBuilder newBuilder(BulkAccountOuterClass$CurrentPeriod prototype) {
        return (CurrentPeriodBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<BulkAccountOuterClass$CurrentPeriod> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BulkAccountOuterClass$CurrentPeriod();
            case NEW_BUILDER:
                return new CurrentPeriodBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", new Object[]{"from_", "until_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<BulkAccountOuterClass$CurrentPeriod> parser = PARSER;
                if (parser == null) {
                    synchronized (BulkAccountOuterClass$CurrentPeriod.class) {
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

    public String getFrom() {
        return this.from_;
    }

    public String getUntil() {
        return this.until_;
    }
}
