package com.lanletia.network;

import com.lanletia.AppController;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on Consts.DOMAIN with AppController's shared client, Gson and RxJava 2.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * One instance, rebuilt only when the application's client changes (a new application
     * instance brings a new client).
     */
    public static synchronized Retrofit getRetrofitClient() {
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        if (retrofit == null || retrofit.callFactory() != client) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Consts.DOMAIN)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
