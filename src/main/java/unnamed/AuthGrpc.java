/*
 * gRPC bindings for an "Auth" service with two bidirectional streaming methods, Login and
 * GenericSecurityToken, whose messages are marshalled with protobuf-lite. Method and service
 * descriptors are built lazily on first use and then cached. Clients get an AuthStub from newStub.
 * Servers subclass AuthImplBase, whose bindService routes each incoming call through
 * MethodHandlers back to the matching method by numeric id. Server methods left unoverridden
 * answer with the unimplemented status.
 */
package unnamed;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

public final class AuthGrpc {
    /**
     * These ids are the switch keys in MethodHandlers.invoke. Each must stay distinct and match
     * the id bindService passes for its method.
     */
    private static final int METHODID_LOGIN = 0;
    private static final int METHODID_GENERIC_SECURITY_TOKEN = 1;
    /**
     * Prefix of both full method names, giving "Auth/Login" and "Auth/GenericSecurityToken".
     */
    public static final String SERVICE_NAME = "Auth";
    /**
     * volatile, so a descriptor published under the lock is seen fully built by threads that read
     * it without locking.
     */
    private static volatile MethodDescriptor<Requests$GenericLoginRequest, Responses$GenericLoginResponseV2> getLoginMethod;
    private static volatile MethodDescriptor<Requests$GenericSecurityTokenRequest, Responses$GenericSecurityTokenResponse> getGenericSecurityTokenMethod;
    private static volatile ServiceDescriptor serviceDescriptor;

    private AuthGrpc() {
    }

    public static MethodDescriptor<Requests$GenericLoginRequest, Responses$GenericLoginResponseV2> getLoginMethod() {
        MethodDescriptor<Requests$GenericLoginRequest, Responses$GenericLoginResponseV2> method = getLoginMethod;
        // Double-checked locking: the unlocked read keeps the common case cheap. The second read
        // under the class lock stops two racing threads from each building and storing a
        // descriptor.
        if (method == null) {
            synchronized (AuthGrpc.class) {
                method = getLoginMethod;
                if (method == null) {
                    // In bidi streaming, both sides send message streams over one call. The
                    // default instances tell the marshallers which message type to parse into.
                    method = MethodDescriptor.<Requests$GenericLoginRequest, Responses$GenericLoginResponseV2>newBuilder()
                            .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                            .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Login"))
                            .setSampledToLocalTracing(true)
                            .setRequestMarshaller(ProtoLiteUtils.marshaller(Requests$GenericLoginRequest.getDefaultInstance()))
                            .setResponseMarshaller(ProtoLiteUtils.marshaller(Responses$GenericLoginResponseV2.getDefaultInstance()))
                            .build();
                    getLoginMethod = method;
                }
            }
        }
        return method;
    }

    public static MethodDescriptor<Requests$GenericSecurityTokenRequest, Responses$GenericSecurityTokenResponse> getGenericSecurityTokenMethod() {
        MethodDescriptor<Requests$GenericSecurityTokenRequest, Responses$GenericSecurityTokenResponse> method = getGenericSecurityTokenMethod;
        // Same lazy pattern as getLoginMethod, cached in its own field.
        if (method == null) {
            synchronized (AuthGrpc.class) {
                method = getGenericSecurityTokenMethod;
                if (method == null) {
                    method = MethodDescriptor.<Requests$GenericSecurityTokenRequest, Responses$GenericSecurityTokenResponse>newBuilder()
                            .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                            .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GenericSecurityToken"))
                            .setSampledToLocalTracing(true)
                            .setRequestMarshaller(ProtoLiteUtils.marshaller(Requests$GenericSecurityTokenRequest.getDefaultInstance()))
                            .setResponseMarshaller(ProtoLiteUtils.marshaller(Responses$GenericSecurityTokenResponse.getDefaultInstance()))
                            .build();
                    getGenericSecurityTokenMethod = method;
                }
            }
        }
        return method;
    }

    public static AuthStub newStub(Channel channel) {
        // AbstractStub.newStub calls this factory with default call options to make the first
        // stub.
        return AuthStub.newStub(new AbstractStub.StubFactory<AuthStub>() {
            @Override
            public AuthStub newStub(Channel channel, CallOptions callOptions) {
                return new AuthStub(channel, callOptions);
            }
        }, channel);
    }

    public static ServiceDescriptor getServiceDescriptor() {
        ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (AuthGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    // Built from the two method getters, so asking for the service descriptor also
                    // creates and caches both method descriptors.
                    result = ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .addMethod(getLoginMethod())
                            .addMethod(getGenericSecurityTokenMethod())
                            .build();
                    serviceDescriptor = result;
                }
            }
        }
        return result;
    }

    public static abstract class AuthImplBase implements BindableService {
        /**
         * By default this replies with the unimplemented status; a server overrides the methods it
         * serves.
         */
        public StreamObserver<Requests$GenericLoginRequest> login(StreamObserver<Responses$GenericLoginResponseV2> responseObserver) {
            return ServerCalls.asyncUnimplementedStreamingCall(getLoginMethod(), responseObserver);
        }

        public StreamObserver<Requests$GenericSecurityTokenRequest> genericSecurityToken(StreamObserver<Responses$GenericSecurityTokenResponse> responseObserver) {
            return ServerCalls.asyncUnimplementedStreamingCall(getGenericSecurityTokenMethod(), responseObserver);
        }

        @Override
        public final ServerServiceDefinition bindService() {
            // Each method is paired with a MethodHandlers carrying its id. The handler calls back
            // into this instance, so the subclass's overrides are the ones that run.
            return ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(getLoginMethod(), ServerCalls.asyncBidiStreamingCall(
                            new MethodHandlers<Requests$GenericLoginRequest, Responses$GenericLoginResponseV2>(this, METHODID_LOGIN)))
                    .addMethod(getGenericSecurityTokenMethod(), ServerCalls.asyncBidiStreamingCall(
                            new MethodHandlers<Requests$GenericSecurityTokenRequest, Responses$GenericSecurityTokenResponse>(this, METHODID_GENERIC_SECURITY_TOKEN)))
                    .build();
        }
    }

    public static final class AuthStub extends AbstractAsyncStub<AuthStub> {
        private AuthStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this when it makes a copy with new call options, such as through
         * withDeadline.
         */
        @Override
        protected AuthStub build(Channel channel, CallOptions callOptions) {
            return new AuthStub(channel, callOptions);
        }

        /**
         * Returns the observer for sending requests; responses and the end of the stream arrive on
         * the observer passed in.
         */
        public StreamObserver<Requests$GenericLoginRequest> login(StreamObserver<Responses$GenericLoginResponseV2> responseObserver) {
            return ClientCalls.asyncBidiStreamingCall(getChannel().newCall(getLoginMethod(), getCallOptions()), responseObserver);
        }

        public StreamObserver<Requests$GenericSecurityTokenRequest> genericSecurityToken(StreamObserver<Responses$GenericSecurityTokenResponse> responseObserver) {
            return ClientCalls.asyncBidiStreamingCall(getChannel().newCall(getGenericSecurityTokenMethod(), getCallOptions()), responseObserver);
        }
    }

    private static final class MethodHandlers<Req, Resp> implements ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final AuthImplBase serviceImpl;
        private final int methodId;

        MethodHandlers(AuthImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public StreamObserver<Req> invoke(StreamObserver<Resp> responseObserver) {
            // The unchecked casts hold because bindService pairs each id with the descriptor of
            // the same request and response types. Any other id is outside both constants and
            // raises AssertionError.
            switch (this.methodId) {
                case METHODID_LOGIN:
                    return (StreamObserver<Req>) this.serviceImpl.login((StreamObserver<Responses$GenericLoginResponseV2>) responseObserver);
                case METHODID_GENERIC_SECURITY_TOKEN:
                    return (StreamObserver<Req>) this.serviceImpl.genericSecurityToken((StreamObserver<Responses$GenericSecurityTokenResponse>) responseObserver);
                default:
                    throw new AssertionError();
            }
        }
    }
}
