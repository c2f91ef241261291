/*
 * Shows the signed-in user's tickets in a scrolling list, or a sign-in prompt when no session is
 * stored. onCreateView reads the stored access token and login flag, attaches the shared ticket
 * list to an adapter, and for a signed-in user calls fetchticket. That method requests the ticket
 * array with the token as a bearer header, rebuilds the list from the response, notifies the
 * adapter, and then shows either the list or the no-tickets panel. Tapping a row opens the ticket
 * detail screen for that ticket, and tapping sign-in opens the login screen.
 */
package com.drararex.view.fragments

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.drararex.Adapters.MyticktsAdapter
import com.drararex.Model.MyTicketsCls
import com.drararex.R
import com.drararex.Utils.SharedPrefManager
import com.drararex.view.FinalMyTicketsActivity
import com.drararex.view.LoginActivity
import com.github.ybq.android.spinkit.SpinKitView

import org.json.JSONArray

class TicketsFragment : Fragment() {
    private var recyclerView: RecyclerView? = null
    private var signInPanel: RelativeLayout? = null
    private var notickets: RelativeLayout? = null
    private var loading: SpinKitView? = null
    private var accesstoken: String? = null
    private var mAdapter: MyticktsAdapter? = null
    /**
     * This list is handed to the adapter when it is built. fetchticket refills this same list and
     * then notifies the adapter.
     */
    private var mytickets = ArrayList<MyTicketsCls>()
    /**
     * Only the sign-in view is handled here; clicks from any other id fall through the when and do
     * nothing.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.myt_signin -> {
                val i = Intent(context, LoginActivity::class.java)
                startActivity(i)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tickets, container, false)
        val myt_signin = view.findViewById<TextView>(R.id.myt_signin)
        // The token is read only here, when the view is created, and fetchticket sends this stored
        // value, so a token saved later is used only after the view is rebuilt.
        accesstoken = SharedPrefManager.getInstance(context!!).keyAccessToken
        myt_signin.setOnClickListener(clickListener)
        recyclerView = view.findViewById(R.id.recycler_mytickets)
        signInPanel = view.findViewById(R.id.mytickets_relatvie)
        notickets = view.findViewById(R.id.relative_no_tickets)
        loading = view.findViewById(R.id.mytickets_loader)

        // The row callback forwards the tapped ticket's barcode, ticket_cover and ticket_type
        // under the keys "barcode", "cover" and "name", which the detail screen must read by those
        // same keys.
        mAdapter = MyticktsAdapter(context!!, mytickets, {
            partItem: MyTicketsCls ->

            val intent = Intent(context, FinalMyTicketsActivity::class.java)
            intent.putExtra("barcode", partItem.barcode)
            intent.putExtra("cover", partItem.ticket_cover)
            intent.putExtra("name", partItem.ticket_type)
            startActivity(intent)
        })

        val mLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        // When signed in, the list is shown empty and fetchticket fills it in later; the loader is
        // hidden here because fetchticket turns it on itself.
        if(SharedPrefManager.getInstance(context!!).isLoggedIn){

            signInPanel?.visibility = View.GONE
            loading?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            notickets?.visibility = View.GONE
            fetchticket()
        }else{
            // When signed out, only the sign-in panel is visible and no request is made.
            signInPanel?.visibility = View.VISIBLE
            loading?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            notickets?.visibility = View.GONE
        }

        return view
    }

    private fun fetchticket() {
        // The loader stays visible until onResponse gets a non-null array or onError runs.
        loading?.visibility = View.VISIBLE
        AndroidNetworking.get("https://events-shop.example/api/v1/me/tickets")
                .addHeaders("Authorization", "Bearer " + accesstoken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(object : JSONArrayRequestListener {
                    override fun onResponse(response: JSONArray?) {
                        // A null response skips everything in this block, so the loader keeps
                        // spinning.
                        response?.let {
                            loading?.visibility = View.GONE
                            // The list is cleared before refilling so that a repeated fetch
                            // replaces the rows instead of appending duplicates.
                            this@TicketsFragment.mytickets.clear()
                            for (index in 0 until response.length()) {
                                val item = response.getJSONObject(index)
                                // getString throws when a key is missing. Each object's "poster"
                                // value becomes the row's cover. For example, an array of two
                                // objects gives two rows and shows the list.
                                val name: String = item.getString("name")
                                val barcode: String = item.getString("barcode")
                                val cover: String = item.getString("poster")
                                this@TicketsFragment.mytickets.add(MyTicketsCls( name, barcode, cover))
                            }
                            mAdapter?.notifyDataSetChanged()
                            if (mAdapter != null) {
                                // The adapter's count decides which panel is shown. An empty array
                                // gives 0, which hides the list and shows the no-tickets panel.
                                if (mAdapter?.itemCount == 0) {
                                    loading!!.visibility = View.GONE
                                    recyclerView?.visibility = View.GONE
                                    notickets?.visibility = View.VISIBLE

                                } else {
                                    loading!!.visibility = View.GONE
                                    recyclerView?.visibility = View.VISIBLE
                                    notickets?.visibility = View.GONE
                                }
                            }
                        }
                    }

                    // Only the loader is hidden on error, and the list stays visible with the
                    // contents it had before.
                    override fun onError(error: ANError?) {
                        loading?.visibility = View.GONE

                    }
                })
    }
    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = cm.activeNetworkInfo

        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
