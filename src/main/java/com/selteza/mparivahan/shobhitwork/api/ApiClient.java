package com.selteza.mparivahan.shobhitwork.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The vehicle-service look-up lists, over Retrofit with Gson, from the services base URL. Replies
 * are handed to their callbacks on the main thread, where the screens touch their views.
 */
public class ApiClient {
    static final String BASE_URL = "https://203.0.113.10/evahanws/apis/services/";

    private static ApiClient instance;
    private final ApiService apiService;

    private ApiClient() {
        apiService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
