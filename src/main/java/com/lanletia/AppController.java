package com.lanletia;

import android.app.Application;
import android.util.Log;

import com.lanletia.database.DBAccess;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: holds the one DBAccess and the one OkHttpClient the whole app shares.
 */
public class AppController extends Application {

    /**
     * Java system property naming the address every request of the shared client is sent to,
     * e.g. "http://127.0.0.1:8123". Path and query of each request are kept.
     */
    private static final String API_PROPERTY = "lanletia.api";

    private static AppController instance;

    private DBAccess dbAccess;
    private OkHttpClient myHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbAccess = new DBAccess(this);
    }

    /**
     * The running application, usable from activities, services and background threads.
     */
    public static AppController getInstance() {
        return instance;
    }

    public DBAccess getDBAccess() {
        return dbAccess;
    }

    /**
     * Built on first use rather than in onCreate, so the API property is read as late as
     * possible.
     */
    public synchronized OkHttpClient getMyHttpClient() {
        if (myHttpClient == null) {
            myHttpClient = buildHttpClient();
        }
        return myHttpClient;
    }

    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String api = System.getProperty(API_PROPERTY);
        if (api != null && api.trim().length() > 0) {
            final HttpUrl target = HttpUrl.parse(api.trim());
            if (target == null) {
                Log.w("AppController", "Ignoring invalid " + API_PROPERTY + ": " + api);
            } else {
                // Every request goes to the configured scheme, host and port; path and query
                // stay as the caller built them.
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl url = request.url().newBuilder()
                                .scheme(target.scheme())
                                .host(target.host())
                                .port(target.port())
                                .build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                });
            }
        }
        return builder.build();
    }
}
