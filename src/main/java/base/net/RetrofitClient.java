/*
 * Builds, on first use, one Retrofit shared across the process. It uses 15-second connect and read
 * timeouts, Gson for bodies, RxJava2 for call results, and an interceptor that reads the token on
 * every request.
 */
package base.net;

import base.core.AppContext;
import base.util.SpUtil;

import com.galbevo.kuaiqianbiz.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * The one Retrofit of the app. The backend's address is the string resource base_url; the system
 * property backend.url, when set, takes its place. Each request carries the stored token.
 */
public final class RetrofitClient {

    private static Retrofit retrofit;

    private RetrofitClient() {
    }

    /**
     * Synchronized so that concurrent first callers build only one client. The backend address is
     * read only at that moment, so a later change to backend.url or the resource has no effect
     * while the process lives.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            String baseUrl = System.getProperty("backend.url");
            if (baseUrl == null || baseUrl.isEmpty()) {
                baseUrl = AppContext.getInstance().getString(R.string.base_url);
            }
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        // The token is read per request, not when the client is built, so a login
                        // or logout applies to the next call without rebuilding Retrofit. An empty
                        // token sends no header.
                        String token = SpUtil.getToken();
                        if (!token.isEmpty()) {
                            builder.header("token", token);
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getInstance() {
        return getRetrofit();
    }
}
