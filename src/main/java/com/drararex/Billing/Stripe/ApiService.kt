/*
 * Retrofit interface for the ticketing endpoints. Each call returns the raw ResponseBody, so
 * callers parse the JSON themselves.
 */
package com.drararex.Billing.Stripe

import com.drararex.Billing.Stripe.Model.ReleasesCls
import com.drararex.Billing.Stripe.Model.Ticket

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ApiService {

    /**
     * Paths are relative to the base URL, so slug "gala" with ApiUtils' base posts to
     * .../events/gala/orders/purchase, and the client's Gson converter serializes the Ticket body.
     */
    @Headers("Accept: application/json")
    @POST("{slug}/orders/purchase")
    fun purchase(
        @Path("slug") slug: String,
        @Header("Authorization") authorization: String,
        @Body ticket: Ticket
    ): Call<ResponseBody>

    @Headers("Accept: application/json")
    @PUT("{slug}/tickets/release")
    fun release(
        @Path("slug") slug: String,
        @Header("Authorization") authorization: String,
        @Body ticket: ReleasesCls
    ): Call<ResponseBody>

}
