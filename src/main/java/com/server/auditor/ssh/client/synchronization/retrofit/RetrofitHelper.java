/*
 * Builds Retrofit service interfaces for the sync API and for the pwned-passwords API. Each sync
 * variant creates an OkHttpClient whose interceptor adds app-version and platform headers to every
 * request. The variants that take an ApiKey also add an Authorization header of the form
 * DeviceToken followed by the key. Clients get read and connect timeouts from
 * buildHttpClientTimeout and are bound to the API base URL from AppSettings. Their Gson converter
 * either writes or omits null fields.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import com.google.gson.GsonBuilder;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.HaveIBeenPwnedRestInterface;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitHelper {
    public static boolean LOG_NETWORK = true;
    /**
     * Format for the Authorization value; a key of abc yields DeviceToken abc.
     */
    private static final String API_KEY_OF_DEVICE = "DeviceToken %s";
    private static final String sAuthorizationHeader = "Authorization";
    private static final String sXDeviceAppVersion = "X-DEVICE-APP-VERSION";
    private static final String sXDevicePlatform = "X-DEVICE-PLATFORM";
    private static final String sXDevicePlatformGoogle = "Google";
    private static final int TIMEOUT = 60;

    /**
     * addHeader appends, so a request that already carries either header ends up with two values
     * for it.
     */
    private static void addDeviceHeaders(Request.Builder builder) {
        builder.addHeader(sXDeviceAppVersion, new MobileDeviceHelper().getAppVersion())
                .addHeader(sXDevicePlatform, sXDevicePlatformGoogle);
    }

    /**
     * Sets both timeouts to TIMEOUT seconds on the given builder and builds it, replacing any
     * timeouts set earlier on that same builder.
     */
    private static OkHttpClient buildHttpClientTimeout(final OkHttpClient.Builder okClientBuilder) {
        return okClientBuilder
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Pairs the client with the serializeNulls Gson, so null fields in request bodies are sent as
     * JSON null.
     */
    private static SyncRestInterface createRetrofitInterface(final OkHttpClient.Builder okClientBuilder) {

        OkHttpClient okHttpClient = buildHttpClientTimeout(okClientBuilder);

        return getRetrofitBuilder()
                .client(okHttpClient)
                .build()
                .create(SyncRestInterface.class);
    }

    /**
     * Pairs the client with a default Gson, which drops null fields from request bodies instead of
     * sending them.
     */
    private static SyncRestInterface createRetrofitInterfaceWithoutSerializeNulls(final OkHttpClient.Builder okClientBuilder) {
        OkHttpClient okHttpClient = buildHttpClientTimeout(okClientBuilder);

        return getRetrofitBuilderWithoutSerializeNulls()
                .client(okHttpClient)
                .build()
                .create(SyncRestInterface.class);
    }

    /**
     * Unauthenticated variant: only the device headers are added, and null fields are omitted from
     * request bodies.
     */
    public static SyncRestInterface getAuthSyncRestInterface() {
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            addDeviceHeaders(requestBuilder);
            return chain.proceed(requestBuilder.build());
        });
        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterfaceWithoutSerializeNulls(okClientBuilder);
    }

    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(final ApiKey apiKey) {
        // The header value is formatted once when the interface is built and reused by the
        // interceptor on every request.
        final String apiKeyOfDeviceHeader = String.format(RetrofitHelper.API_KEY_OF_DEVICE, apiKey.getKey());

        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            // header replaces any Authorization value already on the request instead of adding a
            // second one.
            Request.Builder requestBuilder = original.newBuilder()
                    .header(sAuthorizationHeader, apiKeyOfDeviceHeader)
                    .method(original.method(), original.body());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterfaceWithoutSerializeNulls(okClientBuilder);
    }

    /**
     * Talks to a separate base URL with a scalars converter, so responses are read as plain
     * strings or primitives rather than JSON. No device or Authorization headers are added.
     */
    public static HaveIBeenPwnedRestInterface getHaveIBeenPwnedRestInterface() {
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        okClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        addLoggingInterceptors(okClientBuilder);
        OkHttpClient okHttpClient = buildHttpClientTimeout(okClientBuilder);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppSettings.getPwnedPasswordsBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit.create(HaveIBeenPwnedRestInterface.class);
    }

    private static void addLoggingInterceptors(OkHttpClient.Builder okClientBuilder) {
    }

    /**
     * Sends device headers only, like the keyless getAuthSyncRestInterface, but uses the
     * serializeNulls converter instead of omitting nulls.
     */
    public static SyncRestInterface getRegularSyncRestInterface() {
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        buildHttpClientTimeout(okClientBuilder);

        okClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterface(okClientBuilder);
    }

    /**
     * The returned instance has no custom client, so calls made through it carry neither the
     * device headers nor the TIMEOUT settings.
     */
    public static Retrofit getRetrofit() {
        return getRetrofitBuilder().build();
    }

    private static Retrofit.Builder getRetrofitBuilder() {
        GsonBuilder builder = new GsonBuilder();
        // serializeNulls makes Gson write null fields as explicit JSON null instead of skipping
        // them.
        builder.serializeNulls();
        return new Retrofit.Builder()
                .baseUrl(AppSettings.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(builder.create()));
    }

    private static Retrofit.Builder getRetrofitBuilderWithoutSerializeNulls() {
        GsonBuilder builder = new GsonBuilder();
        return new Retrofit.Builder()
                .baseUrl(AppSettings.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(builder.create()));
    }

    /**
     * Authenticated variant with the serializeNulls converter.
     * getAuthSyncRestInterfaceWithoutSerializeNulls builds the same headers but omits null fields.
     */
    public static SyncRestInterface getAuthSyncRestInterface(final ApiKey apiKey) {
        final String apiKeyOfDeviceHeader = String.format(RetrofitHelper.API_KEY_OF_DEVICE, apiKey.getKey());

        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        okClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        okClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .header(sAuthorizationHeader, apiKeyOfDeviceHeader)
                    .method(original.method(), original.body());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterface(okClientBuilder);
    }
}
