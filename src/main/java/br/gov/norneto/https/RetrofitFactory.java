package br.gov.norneto.https;

import android.content.Context;

import com.ca.android.app.MAAInterceptor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit clients of the bank's REST services: OkHttp with the app-monitoring interceptor,
 * plain-text and JSON converters. When the setting nelmobile.server (a system property) is set,
 * the base URL's scheme and host[:port] are replaced by it, path kept.
 */
public abstract class RetrofitFactory {

    public static Retrofit createRetrofit(String baseUrl, Context context) {
        return build(baseUrl, clientBuilder());
    }

    /**
     * The client sends cookie in each request's Cookie header, when it isn't empty.
     */
    public static Retrofit createRetrofitWithCookie(String baseUrl, String cookie, Context context) {
        OkHttpClient.Builder builder = clientBuilder();
        if (cookie != null && !cookie.isEmpty()) {
            builder.addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder().header("Cookie", cookie).build()));
        }
        return build(baseUrl, builder);
    }

    private static OkHttpClient.Builder clientBuilder() {
        return new OkHttpClient.Builder().addInterceptor(new MAAInterceptor());
    }

    private static Retrofit build(String baseUrl, OkHttpClient.Builder builder) {
        return new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static HttpUrl serverUrl(String baseUrl) {
        HttpUrl url = HttpUrl.get(baseUrl);
        String server = System.getProperty("nelmobile.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
