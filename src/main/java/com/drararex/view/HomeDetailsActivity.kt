/*
 * Shows one event loaded by its slug, lets a signed-in user pick a ticket variation and a
 * quantity, reserves the tickets, and then offers payment choices in a bottom sheet. onCreate
 * reads the slug and hides the content, then starts fetchDetails, whose response fills the texts,
 * countdown, availability views, variation spinner and theme colours. The Get tickets click sends
 * the tv_qty text and selected_variation to reserveTickets. On success, the reservation JSON goes
 * to showBottomSheetDialog, which forwards it with slug, event_title and event_id to the chosen
 * payment activity. Both requests are tagged with the activity so onDestroy can cancel them.
 */
package com.drararex.view

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import cn.iwgang.countdownview.CountdownView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.drararex.R
import com.drararex.Utils.SharedPrefManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.ybq.android.spinkit.SpinKitView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

/**
 * View fields are looked up once in onCreate and then shared by the click listener and both
 * network callbacks, so those callbacks read whatever onCreate stored.
 */
class HomeDetailsActivity : AppCompatActivity() {

    private var toast: Toast? = null
    private var mCvCountdownView: CountdownView? = null
    private lateinit var spinner: Spinner
    private var mBottomSheetDialog: BottomSheetDialog? = null
    private var mBehavior: BottomSheetBehavior<*>? = null
    /**
     * Empty until onCreate reads the "slug" extra. It builds both request URLs and is forwarded to
     * every payment screen.
     */
    private var slug : String = ""
    /**
     * Filled by the spinner listener with a variation name and sent as the ticket_variation body
     * parameter; it stays empty if the spinner never gets an adapter.
     */
    private var selected_variation : String = ""
    private var venue: String? = null
    private var loading: SpinKitView? = null
    private var getloading: SpinKitView? = null
    private var layout: LinearLayout? = null
    private var card4: CardView? = null
    private var btn_sign: AppCompatButton? = null
    private var btn_gtickets: AppCompatButton? = null
    private var sold_out: ImageView? = null
    private var stime: Long = 0
    /**
     * Created in onCreate before fetchDetails runs, because the details response appends every
     * variation name to this list and the spinner adapter wraps it.
     */
    private var main_tickets : ArrayList<String>? = null
    private var quanti: Int = 0;
    private var event_title: String? = null
    /**
     * Reading this before the details response has assigned it throws
     * UninitializedPropertyAccessException, so the payment sheet relies on the details having
     * loaded.
     */
    private lateinit var event_id : String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_details)
        main_tickets = ArrayList();
        mCvCountdownView = findViewById(R.id.cv_countdownViewTest2)
        spinner = findViewById(R.id.ticket_type)
        // Must be set before fetchDetails below, which builds its URL from slug. slug is non-null,
        // so an intent without this extra fails here.
        slug = intent.getStringExtra("slug")
        loading = findViewById(R.id.d_loader)
        getloading = findViewById(R.id.get_loader)
        layout = findViewById(R.id.d_layout)
        card4 = findViewById(R.id.d_card4)
        btn_sign = findViewById(R.id.btn_get_login)
        btn_gtickets = findViewById(R.id.btn_get_tickets)
        sold_out = findViewById(R.id.img_sold_out)
        // The content stays hidden behind the d_loader spinner until the details response makes it
        // visible.
        layout?.visibility = View.GONE
        // The request is asynchronous, so the toolbar and login setup below run before its
        // response fills the screen.
        fetchDetails()
        setSupportActionBar(findViewById(R.id.d_toolbar))
        val actionBar = supportActionBar
        // setSupportActionBar has just installed the toolbar, which is what makes the non-null
        // assertion hold here.
        actionBar!!.title = ""
        actionBar.elevation = 4.0f
        actionBar.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        btn_sign?.setOnClickListener(clickListener)
        btn_gtickets?.setOnClickListener(clickListener)

        // Login state is read only here. A signed-in user sees the quantity card and Get tickets
        // button; anyone else sees only the sign-in button. The details response may later hide
        // more of these views for past or unavailable events.
        if(SharedPrefManager.getInstance(this).isLoggedIn) {
            card4?.visibility = View.VISIBLE
            btn_sign?.visibility = View.GONE
            sold_out?.visibility = View.GONE
            btn_gtickets?.visibility = View.VISIBLE
            getloading?.visibility = View.GONE
        } else {
            card4?.visibility = View.GONE
            btn_sign?.visibility = View.VISIBLE
            sold_out?.visibility = View.GONE
            btn_gtickets?.visibility = View.GONE
            getloading?.visibility = View.GONE
        }

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The name shown at the selected position is stored as text, so the server receives
            // the variation name rather than an index. Spinner usually fires this once when an
            // adapter is set, which fills selected_variation with the first name.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                selected_variation = spinner.getItemAtPosition(spinner.selectedItemPosition).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        findViewById<FloatingActionButton>(R.id.fab_qty_sub)?.setOnClickListener(clickListener)
        findViewById<FloatingActionButton>(R.id.fab_qty_add)?.setOnClickListener(clickListener)

    }

    /**
     * Property initialisers run when the activity is constructed, before onCreate, so this
     * listener already exists when onCreate attaches it to the buttons.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_get_tickets -> {
                // Hiding the button and showing get_loader keeps a second reservation from being
                // sent while one is pending. Both reserveTickets callbacks decide what to show
                // next.
                findViewById<AppCompatButton>(R.id.btn_get_tickets)?.visibility = View.GONE
                getloading?.visibility = View.VISIBLE
                reserveTickets(findViewById<TextView>(R.id.tv_qty).text.toString(), selected_variation)
            }
            R.id.fab_qty_add -> {
                // These two handlers keep tv_qty between 1 and 10. At "10" an add leaves it
                // unchanged, and at "1" a subtract does nothing. The text must parse as an integer
                // or parseInt throws.
                val quantity = Integer.parseInt(findViewById<TextView>(R.id.tv_qty).text.toString())
                if (quantity < 10) {
                    findViewById<TextView>(R.id.tv_qty).text = (quantity + 1).toString()
                }
            }
            R.id.fab_qty_sub -> {
                val quantity = Integer.parseInt(findViewById<TextView>(R.id.tv_qty).text.toString())
                if (quantity > 1) {
                    findViewById<TextView>(R.id.tv_qty).text = (quantity - 1).toString()
                }
            }
            R.id.btn_get_login -> {
                // The visibility chosen in onCreate is not recomputed when the user returns from
                // LoginActivity.
                val m = Intent(this@HomeDetailsActivity, LoginActivity::class.java)
                startActivity(m)
            }
        }
    }

    /**
     * Sends a GET for the event with the stored access token as a bearer header. Its response
     * fills all event views, the variation spinner and the theme colours.
     */
    private fun fetchDetails(){
        val url = "https://eventhost.example/api/v1/events/" + slug

        AndroidNetworking.get(url)
            .addHeaders("Authorization", "Bearer " + SharedPrefManager.getInstance(this).keyAccessToken)
            .setPriority(Priority.MEDIUM)
            .setTag(this)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    loading?.visibility = View.GONE
                    layout?.visibility = View.VISIBLE
                    // org.json's getString throws JSONException when a key is absent, so a missing
                    // "title", "id", "excerpt", "venue" or "poster" stops the rest of this
                    // callback.
                    findViewById<TextView>(R.id.d_title).text = response?.getString("title")
                    // event_id is set only here and is passed as "id" to the mobile and card payment
                    // screens.
                    event_id = response?.getString("id").toString()
                    event_title = response?.getString("title")

                    // The countdown and availability checks run only when the response carries a
                    // date. The format is parsed in the device's default time zone. For example, a
                    // date two hours ahead gives 7,200,000 ms to start the countdown. A date in
                    // any other format makes parse throw ParseException.
                    if(response?.isNull("date") == false){
                        if(response.getBoolean("is_past") == false){
                            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(response.getString("date")).time - Date().time;
                            mCvCountdownView?.start(time)
                        }else{
                            // A past event hides the buy button, countdown and quantity card,
                            // while the content stays visible.
                            btn_gtickets?.visibility = View.GONE
                            mCvCountdownView?.visibility = View.GONE
                            card4?.visibility = View.GONE
                        }

                        if(response.getBoolean("is_ticket_available") == false){
                            // When tickets are unavailable, the unavailble image is shown in place
                            // of buying. Otherwise the sold_out drawable is loaded but the view
                            // stays hidden.
                            Glide.with(this@HomeDetailsActivity).load(R.drawable.unavailble).into(sold_out!!)
                            sold_out?.visibility = View.VISIBLE
                            btn_gtickets?.visibility = View.GONE
                            card4?.visibility = View.GONE
                        }else{
                            Glide.with(this@HomeDetailsActivity).load(R.drawable.sold_out).into(sold_out!!)
                            sold_out?.visibility = View.GONE
                        }

                    }

                    findViewById<TextView>(R.id.toobar_text).text = response?.getString("title")
                    // When no subtitle is given, its view is removed rather than left showing an
                    // empty line.
                    if(response?.isNull("subtitle") == false){
                        findViewById<TextView>(R.id.d_subtitle).text = response.getString("subtitle")
                    }else{
                        findViewById<TextView>(R.id.d_subtitle)?.visibility = View.GONE
                    }

                    findViewById<TextView>(R.id.d_description).text = response?.getString("excerpt")
                    // Venue, address and city go on three lines. If the response were null, the
                    // safe calls would concatenate the text "null" into each line.
                    findViewById<TextView>(R.id.d_location).text = response?.getString("venue") +"\n" + response?.getString("venue_address") + "\n" + response?.getString("city")
                    venue = response?.getString("venue_address")
                    val options = RequestOptions()
                    options.placeholder(R.drawable.microphone)
                    options.error(R.drawable.logo_final)
                    // The poster file name is appended to a fixed base URL. The microphone
                    // drawable shows while loading and the logo drawable on failure.
                    Glide.with(this@HomeDetailsActivity)
                        .setDefaultRequestOptions(options)
                        .load("http://events.eventhost.example/original/" + response?.getString("poster"))
                        .into(findViewById<ImageView>(R.id.d_cover))


                    // DATA FROM TICKET VARIATIONS
                    val variations = response!!.getJSONArray("ticket_variations")
                    // Each variation name is appended to main_tickets, and the spinner gets a
                    // fresh adapter over that list on each pass, so the adapter from the final
                    // pass holds every name. An empty array sets no adapter at all.
                    for (r in 0 until variations.length()){
                        val variation = variations.getJSONObject(r)
                        val variationName = variation.getString("name")
                        if(variation.getString("name") != null) {
                            main_tickets?.add(variationName)
                        }else if (variation.getString("name") == null){
                            Log.d("new2", variation.toString())
                            Toast.makeText(this@HomeDetailsActivity, "Sold Out", Toast.LENGTH_LONG).show()
                        }
                        spinner.adapter = ArrayAdapter(this@HomeDetailsActivity, android.R.layout.simple_spinner_dropdown_item, main_tickets)
                    }


                    // DATA FROM THEME
                    val themes = response!!.getJSONArray("theme")
                    // Theme entries are attribute/value pairs. Each value must be a colour string
                    // that Color.parseColor accepts, such as "#RRGGBB", or it throws
                    // IllegalArgumentException. Both "title" and "btn_bg" tint the quantity
                    // buttons, so whichever comes later in the array decides their colour.
                    for (e in 0 until themes.length()){
                        val themeEntry = themes.getJSONObject(e)
                        if(themeEntry.getString("attribute") != null) {
                            if( themeEntry.getString("attribute") == "background") {
                                findViewById<CoordinatorLayout>(R.id.parent_view).setBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<Toolbar>(R.id.d_toolbar).setBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<CardView>(R.id.d_card1).setCardBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<CardView>(R.id.d_card2).setCardBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<CardView>(R.id.d_card3).setCardBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<CardView>(R.id.d_card4).setCardBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                            }
                            if( themeEntry.getString("attribute") == "title") {
                                findViewById<TextView>(R.id.main_location).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<TextView>(R.id.main_description).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<TextView>(R.id.main_quantity).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<TextView>(R.id.main_ticket_type).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<FloatingActionButton>(R.id.fab_qty_add).backgroundTintList = ColorStateList.valueOf(Color.parseColor( themeEntry.getString("value")))
                                findViewById<FloatingActionButton>(R.id.fab_qty_sub).backgroundTintList = ColorStateList.valueOf(Color.parseColor( themeEntry.getString("value")))
                            }
                            if( themeEntry.getString("attribute") == "description") {
                                findViewById<TextView>(R.id.d_title).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<TextView>(R.id.d_subtitle).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<TextView>(R.id.d_location).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<TextView>(R.id.d_description).setTextColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<TextView>(R.id.tv_qty).setTextColor(Color.parseColor( themeEntry.getString("value")))
                            }
                            if( themeEntry.getString("attribute") == "btn_bg") {
                                btn_gtickets?.setBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                                btn_sign?.setBackgroundColor(Color.parseColor( themeEntry.getString("value")))
                                getloading?.setColor(Color.parseColor( themeEntry.getString("value")))
                                findViewById<FloatingActionButton>(R.id.fab_qty_add).backgroundTintList = ColorStateList.valueOf(Color.parseColor( themeEntry.getString("value")))
                                findViewById<FloatingActionButton>(R.id.fab_qty_sub).backgroundTintList = ColorStateList.valueOf(Color.parseColor( themeEntry.getString("value")))
                            }
                            if( themeEntry.getString("attribute") == "btn_text") {
                                btn_gtickets?.setTextColor(Color.parseColor( themeEntry.getString("value")))
                                btn_sign?.setTextColor(Color.parseColor( themeEntry.getString("value")))
                            }
                        }
                    }


                }


                // On failure, both the loader and the content are hidden and no message is shown.
                override fun onError(error: ANError?) {
                    // handle error
                    loading?.visibility = View.GONE
                    layout?.visibility = View.GONE

                }
            })
    }

    /**
     * Receives the reservation response from reserveTickets and offers three payment paths. Each
     * path passes the reservation as the string extra "Jobject" along with event_title and slug.
     * The mobile and card paths also pass event_id as "id".
     */
    private fun showBottomSheetDialog(reservation: JSONObject) {
        if ((mBehavior!=null && mBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED)) {
            mBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            // When mBehavior is not an expanded sheet, the Get tickets button is shown again
            // behind the sheet, so closing the sheet lets the user reserve again.
            findViewById<AppCompatButton>(R.id.btn_get_tickets)?.visibility = View.VISIBLE
        }


        // Inflating with a null parent is needed because the view is handed to the dialog below,
        // not to this screen's hierarchy.
        val view = layoutInflater.inflate(R.layout.sheet_list, null)
        view.findViewById<View>(R.id.lyt_ghana_card).setOnClickListener {
            val j = Intent(this@HomeDetailsActivity, FlutterWavePaymentActivity::class.java)
            j.putExtra("Jobject", reservation.toString())
            j.putExtra("event_title", event_title)
            j.putExtra("slug", slug)
            startActivity(j)
        }
        view.findViewById<View>(R.id.lyt_mobile).setOnClickListener {
            val j = Intent(this@HomeDetailsActivity, MobilePaymentActivity::class.java)
            j.putExtra("Jobject", reservation.toString())
            j.putExtra("event_title", event_title)
            j.putExtra("slug", slug)
            j.putExtra("id", event_id)
            startActivity(j)
        }
        view.findViewById<View>(R.id.lyt_card).setOnClickListener {
            val j = Intent(this@HomeDetailsActivity, PayPalActivity::class.java)
            j.putExtra("Jobject", reservation.toString())
            j.putExtra("event_title", event_title)
            j.putExtra("slug", slug)
            j.putExtra("id", event_id)
            startActivity(j)
        }

        // A new dialog is built on every call, and the reference is cleared once it is dismissed.
        mBottomSheetDialog = BottomSheetDialog(this)
        mBottomSheetDialog?.setContentView(view)
        // The translucent status flag is added only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog?.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // The dismiss listener can be attached after show because dismissal only happens on a
        // later user action.
        mBottomSheetDialog?.show()
        mBottomSheetDialog?.setOnDismissListener {
            mBottomSheetDialog = null
        }
    }

    private fun getPriceAmount(quantity: Int, p_cedis: Int, p_dollars: Int){
        // Multiplication binds before string concatenation, so quantity 3 at p_cedis 50 gives
        // "3x/tGH₵150".
        findViewById<TextView>(R.id.d_amount).text = quantity.toString() +"x/t" + "GH₵" + p_cedis * quantity
    }

    /**
     * Sends a PUT with the quantity text and variation name as body parameters, authorised by the
     * stored access token. A successful reply becomes the reservation handed to the payment sheet.
     */
    private fun reserveTickets(quantity: String, ticket_variation: String){
        val url = "https://eventhost.example/api/v1/events/" + slug + "/tickets/reserve"
        AndroidNetworking.put(url)
            .addHeaders("Authorization", "Bearer " + SharedPrefManager.getInstance(this).keyAccessToken)
            .addBodyParameter("quantity", quantity)
            .addBodyParameter("ticket_variation", ticket_variation)
            .setPriority(Priority.MEDIUM)
            .setTag(this)
            .build()
            .getAsJSONObject(object: JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // A null response leaves get_loader visible and the Get tickets button hidden.
                    if (response != null) {
                        getloading?.visibility = View.GONE
                        findViewById<AppCompatButton>(R.id.btn_get_tickets)?.visibility = View.GONE
                        showBottomSheetDialog(response)
                    }
                }


                override fun onError(error: ANError?) {
                    // handle error
                    getloading?.visibility = View.GONE
                    // Restoring the button after a failure lets the user try the reservation
                    // again.
                    findViewById<AppCompatButton>(R.id.btn_get_tickets)?.visibility = View.VISIBLE
                    // the error body is parsed but not used further; a network error has none, and
                    // an error page may not be JSON
                    try {
                        JSONObject(error?.errorBody)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
    }

    // Requests still in flight when the screen goes are cancelled.
    override fun onDestroy() {
        // Cancelling by the activity instance matches the setTag(this) set on both the details and
        // the reservation requests.
        AndroidNetworking.cancel(this)
        super.onDestroy()
    }
}
