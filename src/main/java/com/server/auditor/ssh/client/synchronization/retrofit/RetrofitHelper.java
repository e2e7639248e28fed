package com.server.auditor.ssh.client.synchronization.retrofit;

import com.google.gson.GsonBuilder;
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
    private static final String API_KEY_OF_DEVICE = "DeviceToken %s";
    private static final String sAuthorizationHeader = "Authorization";
    private static final String sXDeviceAppVersion = "X-DEVICE-APP-VERSION";
    private static final String sXDevicePlatform = "X-DEVICE-PLATFORM";
    private static final String sXDevicePlatformGoogle = "Google";
    private static final int TIMEOUT = 60;

    private static void addDeviceHeaders(Request.a builder) {
        builder.a(sXDeviceAppVersion, new MobileDeviceHelper().getAppVersion())
                .a(sXDevicePlatform, sXDevicePlatformGoogle);
    }

    private static a0 buildHttpClientTimeout(final OkHttpClient.a okClientBuilder) {
        return okClientBuilder
                .K(TIMEOUT, TimeUnit.SECONDS)
                .c(TIMEOUT, TimeUnit.SECONDS)
                .b();
    }

    private static SyncRestInterface createRetrofitInterface(final OkHttpClient.a okClientBuilder) {

        OkHttpClient okHttpClient = buildHttpClientTimeout(okClientBuilder);

        return getRetrofitBuilder()
                .client(okHttpClient)
                .build()
                .create(SyncRestInterface.class);
    }

    private static SyncRestInterface createRetrofitInterfaceWithoutSerializeNulls(final OkHttpClient.a okClientBuilder) {
        OkHttpClient okHttpClient = buildHttpClientTimeout(okClientBuilder);

        return getRetrofitBuilderWithoutSerializeNulls()
                .client(okHttpClient)
                .build()
                .create(SyncRestInterface.class);
    }

    public static SyncRestInterface getAuthSyncRestInterface() {
        OkHttpClient.a okClientBuilder = new OkHttpClient.a();
        okClientBuilder.a(chain -> {
            Request.a requestBuilder = chain.request().h();
            addDeviceHeaders(requestBuilder);
            return chain.a(requestBuilder.b());
        });
        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterfaceWithoutSerializeNulls(okClientBuilder);
    }

    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(final ApiKey apiKey) {
        final String apiKeyOfDeviceHeader = String.format(RetrofitHelper.API_KEY_OF_DEVICE, apiKey.getKey());

        OkHttpClient.a okClientBuilder = new OkHttpClient.a();
        okClientBuilder.a(chain -> {
            Request original = chain.request();

            Request.a requestBuilder = original.h()
                    .c(sAuthorizationHeader, apiKeyOfDeviceHeader)
                    .e(original.g(), original.a());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.b();
            return chain.a(request);
        });
        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterfaceWithoutSerializeNulls(okClientBuilder);
    }

    public static HaveIBeenPwnedRestInterface getHaveIBeenPwnedRestInterface() {
        OkHttpClient.a okClientBuilder = new OkHttpClient.a();
        okClientBuilder.K(10, TimeUnit.SECONDS);
        okClientBuilder.c(10, TimeUnit.SECONDS);
        addLoggingInterceptors(okClientBuilder);
        OkHttpClient okHttpClient = buildHttpClientTimeout(okClientBuilder);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.pwnedpasswords.com/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit.create(HaveIBeenPwnedRestInterface.class);
    }

    private static void addLoggingInterceptors(OkHttpClient.a okClientBuilder) {
    }

    public static SyncRestInterface getRegularSyncRestInterface() {
        OkHttpClient.a okClientBuilder = new OkHttpClient.a();
        buildHttpClientTimeout(okClientBuilder);

        okClientBuilder.a(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.a requestBuilder = original.h()
                    .e(original.g(), original.a());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.b();
            return chain.a(request);
        });

        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterface(okClientBuilder);
    }

    public static Retrofit getRetrofit() {
        return getRetrofitBuilder().build();
    }

    private static Retrofit.Builder getRetrofitBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        return new Retrofit.Builder()
                .baseUrl("https://api.sync-service.example/")
                .addConverterFactory(GsonConverterFactory.create(builder.create()));
    }

    private static Retrofit.Builder getRetrofitBuilderWithoutSerializeNulls() {
        GsonBuilder builder = new GsonBuilder();
        return new Retrofit.Builder()
                .baseUrl("https://api.sync-service.example/")
                .addConverterFactory(GsonConverterFactory.create(builder.create()));
    }

    public static SyncRestInterface getAuthSyncRestInterface(final ApiKey apiKey) {
        final String apiKeyOfDeviceHeader = String.format(RetrofitHelper.API_KEY_OF_DEVICE, apiKey.getKey());

        OkHttpClient.a okClientBuilder = new OkHttpClient.a();
        okClientBuilder.K(60, TimeUnit.SECONDS);
        okClientBuilder.c(60, TimeUnit.SECONDS);
        okClientBuilder.a(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.a requestBuilder = original.h()
                    .c(sAuthorizationHeader, apiKeyOfDeviceHeader)
                    .e(original.g(), original.a());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.b();
            return chain.a(request);
        });
        addLoggingInterceptors(okClientBuilder);

        return createRetrofitInterface(okClientBuilder);
    }
}
