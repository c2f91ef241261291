/*
 * Keeps one Retrofit per base URL. It is built on first request with Gson conversion and an
 * RxJava2 call adapter, then reused.
 */
package com.drararex.Billing.Stripe

import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {
    companion object {
        private val localCache = HashMap<String, Retrofit>()

        fun getClient(baseUrl: String): Retrofit {
            // A cache hit returns the stored instance, so two getClient calls with the same URL
            // share one Retrofit and its HTTP client.
            var retrofit = localCache[baseUrl]

            if (retrofit == null) {

                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

                val client = UnsafeOkHttpClient.getUnsafeOkHttpClient()

                retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                // The instance is stored only after a full build, so a build that throws leaves no
                // entry and the next call tries again.
                localCache[baseUrl] = retrofit
            }

            return retrofit
        }
    }


}
