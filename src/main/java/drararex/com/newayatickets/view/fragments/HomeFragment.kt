/*
 * Shows the event list on the home screen. onCreateView wires the RecyclerView to a HomeAdapter
 * and starts fetchdata, which requests a JSON array of events, turns each into a HomeCls and
 * refreshes the adapter. The fragment and the adapter share the homelist instance, so fetchdata
 * clears and refills it in place before notifyDataSetChanged. A tap on an event opens
 * HomeDetailsActivity with the event's slug, and the loader is hidden once the request returns a
 * body or fails.
 */
package drararex.com.newayatickets.view.fragments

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

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.drararex.Adapters.HomeAdapter
import com.drararex.Model.HomeCls
import com.drararex.R
import com.drararex.view.HomeDetailsActivity
import com.github.thunder413.datetimeutils.DateTimeUtils
import com.github.ybq.android.spinkit.SpinKitView

import java.util.Calendar

import org.json.JSONArray

class HomeFragment : Fragment(){

    private var loading: SpinKitView?=null

    private var  mAdapter: HomeAdapter?=null
    private var recyclerView: RecyclerView?=null



    /**
     * These keep the last parsed date across loop iterations, and an event whose date is null
     * leaves them unchanged.
     */
    private var month: String?=null
    private var day: Int=0

    /**
     * This same list instance is handed to the adapter, so fetchdata refills it in place and then
     * notifies the adapter.
     */
    private var homelist:ArrayList<HomeCls>  = ArrayList()



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        recyclerView= view.findViewById(R.id.recycler_home)
        loading= view.findViewById(R.id.h_loader)

        // The slug is the only value passed to HomeDetailsActivity, under the extra key "slug".
        mAdapter= HomeAdapter(context!!,homelist){homeCls: HomeCls ->
          val  intent= Intent(context,HomeDetailsActivity::class.java)
            intent.putExtra("slug",homeCls.slug)
            startActivity(intent)
        }

        val mLayoutManager= LinearLayoutManager(context)
        recyclerView!!.layoutManager= mLayoutManager
        recyclerView!!.itemAnimator= DefaultItemAnimator()
        recyclerView!!.adapter=mAdapter
        // The fetch starts only after the adapter is attached, so the refilled list shows as soon
        // as the adapter is notified.
        fetchdata()
        return  view
    }








    private fun fetchdata(){
        AndroidNetworking.get("https://eventhub.example/api/v1/events/")
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONArray(object : JSONArrayRequestListener {
                    override fun onResponse(response: JSONArray?) {
                        if (response!=null){

                            loading?.visibility= View.GONE
                            // Clearing first keeps a repeated fetch from adding the same events
                            // twice.
                            homelist.clear()
                            for (index in 0 until response.length()){
                                val event = response.getJSONObject(index)



                                val title= event.getString("title")
                                // A JSON null subtitle becomes an empty string; the other fields
                                // are read with getString.
                                val subtitle= if (event.isNull("subtitle")) "" else event.getString("subtitle")
                                val poster= event.getString("poster")
                                val excerpt= event.getString("excerpt")
                                val slug= event.getString("slug")
                                // Price is always 0 for events built from this response.
                                val price= 0



                                if (!event.isNull("date")){

                                    val monthString = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

                                    val calendar=Calendar.getInstance()

                                    val date= DateTimeUtils.formatDate(event.getString("date"))

                                    calendar.time= date

                                    day=calendar.get(Calendar.DAY_OF_MONTH)


                                    // Calendar.MONTH is zero-based, so a date in March gives 2,
                                    // which maps to "Mar".
                                    month=monthString[calendar.get(Calendar.MONTH)]

                                }


                                homelist.add(HomeCls(title,subtitle,excerpt,day,month!!,price,poster,slug))

                            }
                            // The adapter gets one full refresh after the loop rather than one per
                            // item.
                            mAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onError(anError: ANError) {

                        // On failure only the loader is hidden; homelist keeps what it had, so the
                        // list on screen stays as before.
                        loading?.visibility= View.GONE

                    }
                })
    }


    private fun isNetworkConnected(): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }






}
