/*
 * Starts Hubtel mobile-money charges and transaction status lookups, and hands each JSON reply to
 * a MobilePaymentActivity. Customer details come from the constructor's map under fixed keys.
 * Charge replies go to activity.hubResponse and status replies go to
 * activity.transactionStatusResponse. Every request is sent asynchronously through
 * AndroidNetworking with a Basic authorization header, so results arrive in listener callbacks
 * rather than as return values.
 */
package com.drararex.Billing.Hubtel

import android.util.Base64

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.drararex.Billing.Contracts.BillingInterface
import com.drararex.view.MobilePaymentActivity

import org.json.JSONObject

class HubtelPayment(private var customerObject: HashMap<String, String>, val activity: MobilePaymentActivity) : BillingInterface {

    /**
     * Sent as the Description of every charge, whatever the channel.
     */
    private val description: String = "Paying for event tickets"
    private val auth: String = "CLIENT_ID:CLIENT_SECRET"
    /**
     * The id:secret pair is Base64-encoded with NO_WRAP so that the Authorization header value
     * carries no line break.
     */
    private val authentication = "Basic " + Base64.encodeToString(auth.toByteArray(), Base64.NO_WRAP)

   /**
    * The companion keeps its own copy of the credentials, so the status lookup below works without
    * a HubtelPayment instance or its customer map.
    */
   companion object Test {
        private const val auth: String = "CLIENT_ID:CLIENT_SECRET"
        private val authentication = "Basic " + Base64.encodeToString(auth.toByteArray(), Base64.NO_WRAP)

        // Looks up a transaction by Hubtel's own transaction id, while the instance status method
        // looks it up by the network transaction id.
        fun status(activity: MobilePaymentActivity, transactionId: String){
            AndroidNetworking.get("https://api.hubtel.com/v1/merchantaccount/merchants/MERCHANT_ACCOUNT/transactions/status?hubtelTransactionId=$transactionId")
                .addHeaders("Authorization", authentication)
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    // The reply is passed on unparsed, and the activity reads the status fields
                    // itself.
                    override fun onResponse(response: JSONObject) {
                        activity.transactionStatusResponse(response)
                    }

                    override fun onError(anError: ANError) {

                    }
                })
        }
    }




    /**
     * Posts one mobile-money receive request, with the map's channel value choosing between two
     * request shapes, and sends the reply to activity.hubResponse.
     */
    override fun charge(amount: Float) {

        // Only the vodafone-gh channel sends the customer's token as the Token parameter. Every
        // other channel, and a missing channel, takes the else branch without it.
        if (customerObject["channel"] == "vodafone-gh"){

            // Amount is sent as the Float's text form, so 25.5f goes out as "25.5" and 10f as
            // "10.0".
            AndroidNetworking.post("https://api.hubtel.com/v1/merchantaccount/merchants/MERCHANT_ACCOUNT/receive/mobilemoney")
                .addBodyParameter("CustomerName", customerObject["name"])
                .addBodyParameter("CustomerMsisdn", customerObject["number"])
                .addBodyParameter("CustomerEmail", customerObject["email"])
                .addBodyParameter("Channel", customerObject["channel"])
                .addBodyParameter("Description", description)
                .addBodyParameter("ClientReference", customerObject["reference"])
                .addBodyParameter("PrimaryCallbackUrl", "https://vendor.example/hubtel/callback")
                .addBodyParameter("Token", customerObject["token"])
                .addBodyParameter("Amount", amount.toString())
                .addHeaders("Authorization", authentication)
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        activity.hubResponse(response)
                    }

                    override fun onError(anError: ANError) {

                    }
                })
        }else{

            // Same fields as the branch above minus Token, in a different order.
            AndroidNetworking.post("https://api.hubtel.com/v1/merchantaccount/merchants/MERCHANT_ACCOUNT/receive/mobilemoney")
                .addBodyParameter("CustomerName", customerObject["name"])
                .addBodyParameter("CustomerMsisdn", customerObject["number"])
                .addBodyParameter("Description", description)
                .addBodyParameter("PrimaryCallbackUrl", "https://vendor.example/hubtel/callback")
                .addBodyParameter("CustomerEmail", customerObject["email"])
                .addBodyParameter("ClientReference", customerObject["reference"])
                .addBodyParameter("Channel", customerObject["channel"])
                .addBodyParameter("Amount", amount.toString())
                .addHeaders("Authorization", authentication)
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        activity.hubResponse(response)
                    }

                    override fun onError(anError: ANError) {

                    }
                })

        }

    }

    /**
     * Looks up a charge by the network transaction id and reports to the same activity callback as
     * the companion's lookup.
     */
    fun status(transactionId: String){
        AndroidNetworking.get("https://api.hubtel.com/v1/merchantaccount/merchants/MERCHANT_ACCOUNT/transactions/status?networkTransactionId=$transactionId")
            .addHeaders("Authorization", authentication)
            .addHeaders("Content-Type", "application/json; charset=UTF-8")
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    activity.transactionStatusResponse(response)
                }

                override fun onError(anError: ANError) {

                }
            })
    }
}
