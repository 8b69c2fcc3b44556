/*
 * Builds a Retrofit instance for a given base URL. Gson parses the replies, callbacks run through
 * the app's MainThreadExecutor, and each call gets a new OkHttpClient that logs basic request and
 * response lines. RemoteNewsDataSource creates the static instance on first use.
 */
package app.news.remote;

import app.executor.AppExecutors;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    public static RetrofitFactory instance;

    public final Retrofit createRetrofit(String url) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new AppExecutors.MainThreadExecutor());

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        // BASIC logs the request and response lines only, not headers or bodies.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BASIC;

        interceptor.setLevel(logLevel);

        clientBuilder.addInterceptor(interceptor);
        OkHttpClient client = clientBuilder.build();

        return builder.client(client).build();
    }
}
