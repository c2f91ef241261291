/*
 * Shows a ticket reservation taken from the launching intent, lets the user pick a mobile-money
 * network and phone number, and charges the grand total through HubtelPayment. onCreate fills the
 * summary from the "Jobject" extra and starts a 210-second countdown. Pressing pay builds a
 * parameter map and calls charge. hubResponse, on code "0001", shows the status panel and requests
 * the transaction status. transactionStatusResponse then shows failure or success after 5 seconds,
 * or asks again while pending. When the timer ends or back is pressed, releaseTickets sends the
 * held ticket ids to the release endpoint and the screen closes.
 */
package com.drararex.view

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.drararex.Billing.Hubtel.HubtelPayment
import com.drararex.Billing.Stripe.ApiUtils
import com.drararex.Billing.Stripe.Model.ReleasesCls
import com.drararex.R
import com.drararex.Utils.SharedPrefManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.mobile_money_option.*

import okhttp3.ResponseBody

import org.json.JSONObject

class MobilePaymentActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Spinner positions index into this array, so its order must match the adapter built from it;
     * onItemSelected turns an entry into a channel such as "Tigo" -> "tigo-gh".
     */
    private var networks = arrayOf("MTN", "Airtel","Tigo", "Vodafone")
    var spinner: Spinner? = null
    private lateinit var ticketIds : String

    private var charges: TextView? = null
    private var price: TextView? = null
    private var title: TextView? = null
    private var quantity: TextView? = null
    internal var msg: TextView? = null
    private var mtn_msg: TextView? = null
    internal var imgStatus: ImageView? = null
    private lateinit var cover: ImageView
    internal var transHeadingStatus: TextView? = null
    internal var btnCta: Button? = null
    private lateinit var btnpay: Button
    private var tvTimer: TextView? = null

    private var ticket_type: TextView? = null

    /**
     * The same ticket ids are kept twice: as strings for the payment reference and as Ints for the
     * release request.
     */
    private val idArray = ArrayList<String>()
    private val ntickets = ArrayList<Int>()

    /**
     * Assigned only in onItemSelected; onClick and hubResponse both read it, so a spinner
     * selection must have happened before either runs.
     */
    private lateinit var selectedNetwork:String

    /**
     * Set by showReservation as a two-decimal string and parsed back to a Float when charging; it
     * stays null if there is no "Jobject" extra.
     */
    private var grandTotal: String? = null
    internal var transactionId: String? = null

    private var total: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mobile_money_option)
        spinner = findViewById(R.id.final_spinner)
        msg = findViewById(R.id.tv_msg_status)
        mtn_msg = findViewById(R.id.tv_msg_status_mtn)
        imgStatus = findViewById(R.id.image_status)
        transHeadingStatus = findViewById(R.id.tv_status)
        btnCta = findViewById(R.id.btn_cta)
        cover = findViewById(R.id.img_final_cover)
        ticket_type = findViewById(R.id.hub_ticket_type)
        price = findViewById(R.id.hub_cedis)
        charges = findViewById(R.id.hub_fees)
        title = findViewById(R.id.hub_event_title)
        tvTimer = findViewById(R.id.hub_timer)

        btnpay = findViewById(R.id.btn_final_pay)
        quantity = findViewById(R.id.hub_ticket_count)

        // The listener is attached before the adapter is set at the end of onCreate.
        spinner!!.onItemSelectedListener = this

        findViewById<TextView>(R.id.nb).visibility = View.GONE
        btnCta?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.lly_final).visibility = View.GONE

        // showReservation must run before ticketIds is built below, because it is what fills
        // idArray.
        showReservation()
        releaseTimer()

        btnpay.setOnClickListener(this)
        // joinToString uses ", " as separator, so ids "12" and "15" become "12, 15".
        ticketIds = idArray.joinToString().replace("[\\[\\]]","")

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, networks)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner!!.adapter = adapter
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        // Only Vodafone shows the nb note and the lly_final layout; every other network hides them
        // again, so switching away undoes the change.
        if (networks[position] == "Vodafone") {
            findViewById<TextView>(R.id.nb).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lly_final).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.nb).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lly_final).visibility = View.GONE
        }

        selectedNetwork = networks[position].toLowerCase() + "-gh"
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    override fun onClick(view: View?) {

        // The pay button is enabled while the phone field's text is non-null and disabled
        // otherwise.
        if(ed_final_phone_num.text != null) {

            btnpay.isEnabled = true

            when (view?.id) {
                R.id.btn_final_pay -> {

                    val instance = SharedPrefManager.getInstance(applicationContext)

                    val hashmap = HashMap<String, String>()
                    hashmap["name"] = instance.keyFullName.toString().trim()
                    hashmap["email"] = instance.userEmail.toString()
                    hashmap["number"] = "${ed_final_phone_num.text}"
                    hashmap["channel"] = selectedNetwork
                    // The reference joins the intent's "id" extra, the stored user email and the
                    // ticket id list with "|", giving the form id|email|ids.
                    hashmap["reference"] = intent.getStringExtra("id")+"|"+ instance.userEmail+"|"+ticketIds

                    //we proceed to check if booking is vodafone or not
                    //if yes we add voucher to the hubtel array
                    // else we just charge the cedi
                    if (selectedNetwork == "vodafone-gh") {
                        // The voucher is sent only for Vodafone, matching the field shown in
                        // onItemSelected.
                        hashmap["token"] = "${et_voucher.text}"
                    }

                    // grandTotal!! throws if showReservation found no reservation, since
                    // grandTotal is then still null.
                    HubtelPayment(hashmap,this).charge(grandTotal?.toFloat()!!)

                    // The progress view replaces the pay button until hubResponse decides which
                    // panel to show.
                    avi_continue_money.visibility = View.VISIBLE
                    btn_final_pay.visibility = View.GONE
                }
            }
        }else{
            btnpay.isEnabled = false
        }

    }

    /**
     * Code "0001" switches from the form to the status panel and starts polling; any other code
     * restores the form so the user can retry. getString throws a JSONException if "ResponseCode"
     * is absent.
     */
    fun hubResponse(response: JSONObject){

        if (response.getString("ResponseCode") != null && response.getString("ResponseCode")=="0001"){
            scroll_money.visibility = View.GONE
            avi_continue_money.visibility = View.GONE
            include_money.visibility = View.VISIBLE

            // MTN uses its own message view; Tigo and Vodafone use network-specific text in msg,
            // and anything else uses the default text.
            when(selectedNetwork){
                "mtn-gh"->{
                    mtn_msg?.visibility = View.VISIBLE
                    mtn_msg?.text = resources.getString(R.string.STATUS_DEFAULT_MSG)

                    msg?.visibility = View.GONE
                    msg?.text = resources.getString(R.string.STATUS_DEFAULT_MSG)

                }
                "tigo-gh"->{
                    mtn_msg?.visibility = View.GONE

                    msg?.visibility = View.VISIBLE
                    msg?.text = resources.getString(R.string.TIGO_MSG)

                }
                "vodafone-gh"->{
                    mtn_msg?.visibility = View.GONE

                    msg?.visibility = View.VISIBLE
                    msg?.text = resources.getString(R.string.VODAFONE_MSG)

                }

                else->{
                    mtn_msg?.visibility = View.GONE

                    msg?.visibility = View.VISIBLE
                    msg?.text = resources.getString(R.string.STATUS_DEFAULT_MSG)
                }
            }


            val data = response.getJSONObject("Data")
            // Kept in a field because each later status request, including the repeat in
            // transactionStatusResponse, needs it.
            transactionId = data.getString("TransactionId")

            HubtelPayment.Test.status(this,transactionId!!)

        }else{

            scroll_money.visibility = View.VISIBLE
            avi_continue_money.visibility = View.GONE
            include_money.visibility = View.GONE
        }
    }

    /**
     * Reads TransactionStatus from the first entry of "Data" once, then acts on it in a Runnable
     * posted 5000 ms later on a Handler for the current thread's looper. "Failed" and "Success"
     * update the status panel. "Pending" requests the status again, so the next reply re-enters
     * this method and schedules another 5-second check. Any other status changes nothing.
     */
    fun transactionStatusResponse(response: JSONObject){

        var mRunnable: Runnable? = null

        val data = response.getJSONArray("Data")
        val status = data.getJSONObject(0).getString("TransactionStatus")

        //fire status check every 5 seconds until we get a finalizing response code
        val handler = Handler()
        mRunnable = Runnable {

            when (status) {
                "Failed" -> {

                    scroll_money.visibility = View.GONE
                    avi_continue_money.visibility = View.GONE
                    include_money.visibility = View.VISIBLE

                    msg?.text = getString(R.string.FAILED_MSG)
                    transHeadingStatus?.text = getString(R.string.transaction_failed)
                    btnCta?.text = getString(R.string.try_again)
                    btnCta?.visibility = View.VISIBLE
                    // Making the pay button visible again lets the form accept a new attempt after
                    // the user taps try again.
                    btn_final_pay?.visibility = View.VISIBLE
                    imgStatus?.setImageDrawable(resources.getDrawable(R.drawable.ic_cancel))
                    handler.removeCallbacks(mRunnable)


                    // Try again only switches back to the form; the next charge happens when the
                    // pay button is pressed.
                    btnCta?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            scroll_money.visibility = View.VISIBLE
                            include_money.visibility = View.GONE
                            btnCta?.visibility = View.VISIBLE
                        }

                    })
                }
                "Pending" -> {

                    // transactionId is still the one stored by hubResponse, so the poll repeats
                    // for the same transaction.
                    HubtelPayment.Test.status(this, transactionId!!)
                    btnCta?.visibility = View.GONE
                }
                "Success" -> {

                    scroll_money.visibility = View.GONE
                    avi_continue_money.visibility = View.GONE
                    include_money.visibility = View.VISIBLE

                    msg?.text = getString(R.string.SUCCESS_MSG)
                    transHeadingStatus?.text = getString(R.string.transaction_completed)
                    btnCta?.text = getString(R.string.view_tickets)
                    btnCta?.visibility = View.VISIBLE
                    imgStatus?.setImageDrawable(resources.getDrawable(R.drawable.ic_checked))
                    handler.removeCallbacks(mRunnable)

                    btnCta?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // View tickets starts MainActivity.
                            val intent_success = Intent(this@MobilePaymentActivity,MainActivity::class.java)
                            startActivity(intent_success)

                        }

                    })
                }
            }
        }
        handler.postDelayed(mRunnable,5000)
    }

    /**
     * Each ticket overwrites the same views, so the last ticket's values end up on screen. The
     * count used is the array length. Example: 2 tickets priced "50" with a fee of 3 show ¢100.00
     * and ¢3.00; total is 50 + 3 = 53, and grandTotal is 53 × 2 = "106.00", shown as "Pay
     * ¢106.00".
     */
    private fun showReservation() {

        if (intent.getStringExtra("Jobject")!= null) {
            val jObject = JSONObject(intent.getStringExtra("Jobject"))
            val tickets_object = jObject.getJSONArray("tickets")
            val ticket_size = tickets_object.length()

            for (i in 0 until ticket_size) {
                val ticket = tickets_object.getJSONObject(i)
                val tickets = tickets_object.length()

                ticket_type?.text = ticket.getString("name")

                val ticketPrice = ticket.getString("price").toFloat()

                idArray.add(ticket.getString("id"))
                // getInt needs a numeric id; these Ints are what releaseTickets sends.
                ntickets.add(ticket.getInt("id"))

                val totalTicket = tickets.toFloat() * ticketPrice

                price?.text = "\u00A2" + String.format("%.2f", totalTicket)
                val getCharge = jObject.getInt("transaction_fee").toFloat()

                charges?.text = "\u00A2" + String.format("%.2f", getCharge)
                title?.text = intent.getStringExtra("event_title")
                // The fee is added per ticket before multiplying by the count. Integer.valueOf
                // needs whole-number strings, so a price such as "50.5" throws
                // NumberFormatException.
                total = Integer.valueOf(ticket.getString("price")) + Integer.valueOf(jObject.getString("transaction_fee"))
                val pricings = total!! * tickets.toFloat()
                grandTotal = String.format("%.2f", pricings)
                btnpay.text = "Pay \u00A2" + grandTotal

                quantity?.text = "${tickets}x"

                val options = RequestOptions()
                options.placeholder(R.drawable.microphone)
                options.error(R.drawable.logo_final)
                // Glide shows the placeholder while loading and the logo drawable if the poster
                // fails to load.
                Glide.with(this)
                    .setDefaultRequestOptions(options)
                    .load("http://media.example/"+ticket.getString("poster"))
                    .into(cover)
            }

        }
    }

    /**
     * Counts down 210000 ms (3 min 30 s), ticking each second. Example: 95000 ms left gives 1
     * minute and 95 − 60 = 35 seconds, shown as "1 min, 35 sec". On finish it releases the tickets
     * and closes the screen.
     */
    fun releaseTimer(){
        object : CountDownTimer(210000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                if (tvTimer != null) {
                    tvTimer!!.text = String.format(
                        "%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        )
                    )
                }
            }

            override fun onFinish() {
                tvTimer?.text = "timed out!"
                releaseTickets()
                finish()
            }

        }.start()
    }

    /**
     * Sends the ticket ids from showReservation to the release call for the intent's "slug" event,
     * using the stored access token as a Bearer header. The call is queued asynchronously, and
     * neither callback changes any state.
     */
    fun releaseTickets(){

        val mService = ApiUtils.getApiService()
        val mReleasesCls = ReleasesCls(ntickets.toIntArray())
        val slug = intent.getStringExtra("slug")

        mService.release(slug,
            "Bearer " + SharedPrefManager.getInstance(this).keyAccessToken,
            mReleasesCls).enqueue(object :retrofit2.Callback<ResponseBody>{

            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                 response.isSuccessful
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {

            }

        })
    }

    /**
     * Releases the held tickets and finishes before the default back handling runs.
     */
    override fun onBackPressed() {
        releaseTickets()
        finish()
        super.onBackPressed()
    }


}
