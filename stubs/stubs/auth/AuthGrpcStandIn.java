package stubs.auth;

import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.stub.StreamObserver;

import stubs.api.LocalSyncServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Server;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.SRP6GroupParameters;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;

import unnamed.AuthGrpc;
import unnamed.BulkAccountV2OuterClass$BulkAccountV2;
import unnamed.CredentialsOuterClass$Credentials;
import unnamed.ErrorCode;
import unnamed.Requests$FinalRequest;
import unnamed.Requests$GenericLoginRequest;
import unnamed.Requests$GenericSecurityTokenRequest;
import unnamed.Responses$ErrorResponse;
import unnamed.Responses$FinalLoginResponseV2;
import unnamed.Responses$GenericLoginResponseV2;
import unnamed.Responses$GenericSecurityTokenResponse;
import unnamed.Responses$InitialResponse;
import unnamed.Responses$SecurityTokenResponse;

/**
 * Stands in for the product's gRPC sign-in service (the `Auth` service of unnamed.AuthGrpc: `Login`
 * and `GenericSecurityToken`), which cannot be had; sign-in is not rebuilt. A plain gRPC server over
 * TLS on the address it is given (127.0.0.1), with a certificate it makes for itself. It stands for the
 * same server as the REST stand-in it is given: it reads the accounts that one holds at each request (the
 * e-mail, which is the username, the SRP identifier, salt and verifier, the API key and its key salts), so a
 * registration, a password change, a changed e-mail or the move to SRP there is what sign-in sees. An account
 * without a verifier has not moved to SRP sign-in and gets NOT_MIGRATED (the app then signs in by the legacy
 * route). It runs the server side of the app's SRP-6a exchange
 * (app.repo.SrpClientSession: RFC 5054 2048-bit group, SHA-256). A wrong password fails the client's
 * proof and is refused with INVALID_PROOF; a good one gets the server's proof and the API key
 * encrypted under the session's key (HKDF-SHA256 of the SRP session key under a fresh session salt).
 * The account data it returns is empty (no plan, no trial): it grants nothing. An account with two-factor
 * authentication on must add its one-time code to the sign-in.
 */
public final class AuthGrpcStandIn {
    private static final SRP6GroupParameters GROUP = SRP6StandardGroups.rfc5054_2048;
    private static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER);
    private static final Context.Key<String> DEVICE_TOKEN = Context.key("device-token");
    private static final String KEY_STORE_PROPERTY = "stubs.auth.keyStore";

    private final SecureRandom random = new SecureRandom();
    private Server server;
    private X509Certificate certificate;
    // the REST stand-in that holds the accounts
    private final LocalSyncServer api;

    /** An account as the REST stand-in holds it now. */
    private static final class Account {
        final String identifier;
        final byte[] salt;
        final BigInteger verifier;
        final String apiKey;
        final String keySalt;
        final String hmacSalt;

        Account(String[] held) {
            this.apiKey = held[0];
            this.identifier = held[1];
            this.salt = held[2] == null ? null : Base64.getMimeDecoder().decode(held[2]);
            this.verifier = held[3] == null ? null : new BigInteger(1, Base64.getMimeDecoder().decode(held[3]));
            this.keySalt = held[4];
            this.hmacSalt = held[5];
        }
    }

    public AuthGrpcStandIn(LocalSyncServer api) {
        this.api = api;
    }

    // The account of the e-mail, or of the API key when the e-mail is null; null when the REST stand-in has none.
    private Account account(String email, String apiKey) {
        String[] held = api.signInAccount(email, apiKey);
        return held == null ? null : new Account(held);
    }

    /** Starts serving on host:port (port 0 takes a free one); gives back the address it serves on. */
    public String start(String address) throws Exception {
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon);
        int port = Integer.parseInt(address.substring(colon + 1));
        KeyStore.PrivateKeyEntry identity = identity(host);
        certificate = (X509Certificate) identity.getCertificate();
        server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getByName(host), port))
                .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(identity.getPrivateKey(), certificate)).build())
                .addService(ServerInterceptors.intercept(new Service(), new DeviceTokenInterceptor()))
                .build()
                .start();
        return host + ":" + server.getPort();
    }

    /**
     * Makes this JVM trust the stand-in's certificate for TLS, through the default trust store
     * properties (the app's channels use the platform's default TLS context). Call before the first
     * TLS connection of the JVM; later stand-ins in the same JVM serve the same certificate.
     */
    public void trustItsCertificate() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("auth-stand-in", certificate);
        File file = File.createTempFile("auth-stand-in", ".p12");
        file.deleteOnExit();
        char[] password = "stand-in".toCharArray();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() throws InterruptedException {
        if (server != null) {
            server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
            server = null;
        }
    }

    /**
     * The key and certificate the stand-in serves with: one for the whole JVM (kept in a key store
     * named by a system property), since the JVM's default TLS context trusts only the certificate
     * it first saw and every later stand-in must show the same one.
     */
    private KeyStore.PrivateKeyEntry identity(String host) throws Exception {
        char[] password = "stand-in".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        String path = System.getProperty(KEY_STORE_PROPERTY);
        if (path != null && new File(path).isFile()) {
            try (InputStream in = new FileInputStream(path)) {
                store.load(in, password);
            }
            return (KeyStore.PrivateKeyEntry) store.getEntry("auth-stand-in", new KeyStore.PasswordProtection(password));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        KeyPair keyPair = generator.generateKeyPair();
        X509Certificate selfSigned = selfSigned(keyPair, host);
        store.load(null, null);
        store.setKeyEntry("auth-stand-in", keyPair.getPrivate(), password, new X509Certificate[]{selfSigned});
        File file = File.createTempFile("auth-stand-in-key", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password);
        }
        System.setProperty(KEY_STORE_PROPERTY, file.getAbsolutePath());
        return new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), new X509Certificate[]{selfSigned});
    }

    private X509Certificate selfSigned(KeyPair keyPair, String host) throws Exception {
        X500Name name = new X500Name("CN=" + host);
        Date from = new Date(System.currentTimeMillis() - 60_000L);
        Date until = new Date(System.currentTimeMillis() + 24L * 3600_000L);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(random.nextInt(Integer.MAX_VALUE)), from, until, name, keyPair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, host.matches("[0-9.]+") ? host : "127.0.0.1"),
                new GeneralName(GeneralName.dNSName, "localhost")}));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    /** One SRP exchange: the account, then the server's side once the client's public value came. */
    private final class Exchange {
        private Account account;
        private SRP6Server srp;

        Responses$InitialResponse begin(Account account) {
            this.account = account;
            srp = new SRP6Server();
            srp.init(GROUP, account.verifier, new SHA256Digest(), random);
            BigInteger serverPublic = srp.generateServerCredentials();
            return Responses$InitialResponse.newBuilder()
                    .setPublicData(encode(serverPublic))
                    .setSalt(Base64.getEncoder().encodeToString(account.salt))
                    .setIdentifier(account.identifier)
                    .build();
        }

        /** The error that refuses the client's final request, or null when its proof holds. */
        Responses$ErrorResponse check(Requests$FinalRequest request) {
            if (srp == null) {
                return error(ErrorCode.INVALID_ARGUMENT, "No initial request");
            }
            try {
                srp.calculateSecret(decode(request.getPublicData()));
            } catch (CryptoException | IllegalArgumentException e) {
                return error(ErrorCode.INVALID_PUBLIC_DATA, "Invalid public data");
            }
            try {
                if (!srp.verifyClientEvidenceMessage(decode(request.getProof()))) {
                    return error(ErrorCode.INVALID_PROOF, "Invalid email or password");
                }
            } catch (CryptoException | IllegalArgumentException e) {
                return error(ErrorCode.INVALID_PROOF, "Invalid email or password");
            }
            return null;
        }

        String serverProof() throws CryptoException {
            return encode(srp.calculateServerEvidenceMessage());
        }

        byte[] sessionKey(byte[] sessionSalt) throws CryptoException {
            byte[] key = BigIntegers.asUnsignedByteArray(srp.calculateSessionKey());
            HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
            hkdf.init(new HKDFParameters(key, sessionSalt, null));
            byte[] out = new byte[32];
            hkdf.generateBytes(out, 0, out.length);
            return out;
        }
    }

    private final class Service extends AuthGrpc.AuthImplBase {
        @Override
        public StreamObserver<Requests$GenericLoginRequest> login(StreamObserver<Responses$GenericLoginResponseV2> responses) {
            Exchange exchange = new Exchange();
            return new Requests<Requests$GenericLoginRequest>() {
                @Override
                public void onNext(Requests$GenericLoginRequest request) {
                    switch (request.getRequestCase()) {
                        case INITIAL_REQUEST: {
                            Account account = account(request.getInitialRequest().getEmail(), null);
                            if (account == null) {
                                refuse(error(ErrorCode.UNAUTHENTICATED, "Invalid email or password"));
                                return;
                            }
                            if (account.verifier == null) {
                                refuse(error(ErrorCode.NOT_MIGRATED, "The account has not moved to SRP sign-in"));
                                return;
                            }
                            String code = request.getInitialRequest().getTotp();
                            if (api.hasTwoFactor(account.apiKey)) {
                                if (code.isEmpty()) {
                                    refuse(error(ErrorCode.OTP_TOKEN_REQUIRED, "Enter the two-factor code"));
                                    return;
                                }
                                if (!api.passesTwoFactor(account.apiKey, code)) {
                                    refuse(error(ErrorCode.OTP_TOKEN_ERROR, "Invalid two-factor code"));
                                    return;
                                }
                            }
                            responses.onNext(Responses$GenericLoginResponseV2.newBuilder()
                                    .setInitialResponse(exchange.begin(account)).build());
                            return;
                        }
                        case FINAL_REQUEST: {
                            Responses$ErrorResponse refusal = exchange.check(request.getFinalRequest());
                            if (refusal != null) {
                                refuse(refusal);
                                return;
                            }
                            try {
                                String serverProof = exchange.serverProof();
                                byte[] sessionSalt = new byte[16];
                                random.nextBytes(sessionSalt);
                                CryptoSystem box = Crypto.Systems.FromEncryptionKey(exchange.sessionKey(sessionSalt));
                                byte[] token = box.encrypt(exchange.account.apiKey.getBytes(StandardCharsets.UTF_8));
                                Responses$FinalLoginResponseV2 result = Responses$FinalLoginResponseV2.newBuilder()
                                        .setProof(serverProof)
                                        .setCredentials(CredentialsOuterClass$Credentials.newBuilder()
                                                .setToken(Base64.getEncoder().encodeToString(token))
                                                .setSalt(exchange.account.keySalt)
                                                .setHmacSalt(exchange.account.hmacSalt))
                                        .setSessionSalt(Base64.getEncoder().encodeToString(sessionSalt))
                                        .setBulkAccount(BulkAccountV2OuterClass$BulkAccountV2.getDefaultInstance())
                                        .build();
                                responses.onNext(Responses$GenericLoginResponseV2.newBuilder().setFinalResponse(result).build());
                                responses.onCompleted();
                            } catch (CryptoException e) {
                                refuse(error(ErrorCode.UNKNOWN, e.getMessage()));
                            }
                            return;
                        }
                        default:
                            refuse(error(ErrorCode.INVALID_ARGUMENT, "Empty request"));
                    }
                }

                private void refuse(Responses$ErrorResponse error) {
                    responses.onNext(Responses$GenericLoginResponseV2.newBuilder().setError(error).build());
                    responses.onCompleted();
                }

                @Override
                public void onCompleted() {
                    // the client closes its side after the final response
                }
            };
        }

        @Override
        public StreamObserver<Requests$GenericSecurityTokenRequest> genericSecurityToken(StreamObserver<Responses$GenericSecurityTokenResponse> responses) {
            Exchange exchange = new Exchange();
            String deviceToken = DEVICE_TOKEN.get();
            return new Requests<Requests$GenericSecurityTokenRequest>() {
                @Override
                public void onNext(Requests$GenericSecurityTokenRequest request) {
                    switch (request.getRequestCase()) {
                        case EMPTY: {
                            Account account = account(null, deviceToken);
                            if (account == null) {
                                refuse(error(ErrorCode.UNAUTHENTICATED, "Invalid device token"));
                                return;
                            }
                            if (account.verifier == null) {
                                refuse(error(ErrorCode.NOT_MIGRATED, "The account has not moved to SRP sign-in"));
                                return;
                            }
                            responses.onNext(Responses$GenericSecurityTokenResponse.newBuilder()
                                    .setInitialResponse(exchange.begin(account)).build());
                            return;
                        }
                        case FINAL_REQUEST: {
                            Responses$ErrorResponse refusal = exchange.check(request.getFinalRequest());
                            if (refusal != null) {
                                refuse(refusal);
                                return;
                            }
                            try {
                                byte[] token = new byte[24];
                                random.nextBytes(token);
                                responses.onNext(Responses$GenericSecurityTokenResponse.newBuilder()
                                        .setFinalResponse(Responses$SecurityTokenResponse.newBuilder()
                                                .setProof(exchange.serverProof())
                                                .setToken(Base64.getEncoder().encodeToString(token)))
                                        .build());
                                responses.onCompleted();
                            } catch (CryptoException e) {
                                refuse(error(ErrorCode.UNKNOWN, e.getMessage()));
                            }
                            return;
                        }
                        default:
                            refuse(error(ErrorCode.INVALID_ARGUMENT, "Empty request"));
                    }
                }

                private void refuse(Responses$ErrorResponse error) {
                    responses.onNext(Responses$GenericSecurityTokenResponse.newBuilder().setError(error).build());
                    responses.onCompleted();
                }

                @Override
                public void onCompleted() {
                }
            };
        }
    }

    private abstract static class Requests<T> implements StreamObserver<T> {
        @Override
        public void onError(Throwable t) {
        }
    }

    /** Hands the `Authorization: DeviceToken <api key>` header of SrpAuthClient to the call. */
    private static final class DeviceTokenInterceptor implements ServerInterceptor {
        @Override
        public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers, ServerCallHandler<Q, R> next) {
            String value = headers.get(AUTHORIZATION);
            String token = value != null && value.startsWith("DeviceToken ") ? value.substring("DeviceToken ".length()) : "";
            return Contexts.interceptCall(Context.current().withValue(DEVICE_TOKEN, token), call, headers, next);
        }
    }

    private static Responses$ErrorResponse error(ErrorCode code, String message) {
        return Responses$ErrorResponse.newBuilder().setCode(code).setMessage(message == null ? "" : message).build();
    }

    private static String encode(BigInteger value) {
        return Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(value));
    }

    private static BigInteger decode(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("empty value");
        }
        return new BigInteger(1, Base64.getMimeDecoder().decode(value));
    }
}
