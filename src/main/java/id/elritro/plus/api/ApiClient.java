/*
 * Builds a Retrofit implementation of ApiService on an OkHttp client with fixed timeouts and Gson
 * JSON conversion.
 */
package id.elritro.plus.api;

import id.elritro.plus.activities.MyApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Cache;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Each call builds a new OkHttpClient and Retrofit instance, so callers such as PinFragment
     * get a fresh client per request.
     */
    public static ApiService createService() {
        // The logging interceptor is configured but never attached to the client
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A null cache leaves OkHttp with no HTTP response cache.
        Cache cache = null;

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(cache)
                .build();

        // Retrofit rejects a base URL whose path does not end in a slash, and resolves each
        // relative endpoint path against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit.create(ApiService.class);
    }
}
