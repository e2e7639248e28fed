package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Requests$Empty extends GeneratedMessageLite<Requests$Empty, Requests$Empty.EmptyBuilder> implements MessageLiteOrBuilder {
    private static final Requests$Empty DEFAULT_INSTANCE;
    private static volatile Parser<Requests$Empty> PARSER;

    public static final class EmptyBuilder extends GeneratedMessageLite.Builder<Requests$Empty, EmptyBuilder> implements MessageLiteOrBuilder {
        private EmptyBuilder() {
            super(Requests$Empty.DEFAULT_INSTANCE);
        }
    }

    static {
        Requests$Empty defaultInstance = new Requests$Empty();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Requests$Empty.class, defaultInstance);
    }

    private Requests$Empty() {
    }

    public static Requests$Empty getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static EmptyBuilder newBuilder() {
        return (EmptyBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static EmptyBuilder newBuilder(Requests$Empty prototype) {
        return (EmptyBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<Requests$Empty> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Requests$Empty();
            case NEW_BUILDER:
                return new EmptyBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Requests$Empty> parser = PARSER;
                if (parser == null) {
                    synchronized (Requests$Empty.class) {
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
}
