/*
 * Builds one shared Retrofit for the pay-tax API on the first call, with Gson for JSON, and
 * returns that same object on every later call. getInstance is synchronized, so two threads
 * calling it first at the same moment cannot build two. Retrofit callbacks are posted to a Handler
 * on the main looper.
 */
package com.selteza.mparivahan.utility;

import android.os.Handler;
import android.os.Looper;

import com.selteza.mparivahan.APIController;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The one Retrofit of the pay-tax service (JSON through Gson), answering its callbacks on the main thread. */
public final class ServiceProvider {
    private static Retrofit retrofit;

    private ServiceProvider() {
    }

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            // payTaxUrl is read only on this first build, so a later change to it never reaches
            // the cached instance.
            retrofit = new Retrofit.Builder()
                    .baseUrl(APIController.getInstance().payTaxUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
