/*
 * Hands out ApiService instances bound to the events base URL, which only this class can reassign.
 */
package com.drararex.Billing.Stripe

class ApiUtils {

    val API_KEY: String = "API_KEY_PLACEHOLDER"

    companion object {
        var BASE_URL: String = "https://vendor.example/api/v1/events/"
            private set

        fun getApiService(): ApiService {
            return RetrofitClient.getClient(BASE_URL).create(ApiService::class.java)
        }
    }
}
