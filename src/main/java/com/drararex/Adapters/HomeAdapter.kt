/*
 * Fills a RecyclerView with event rows, one item_home layout per HomeCls in the given list.
 * onCreateViewHolder inflates a row and hands it the click callback, and onBindViewHolder passes
 * the item at that position to Holder.bindEvents, which sets the texts, loads the cover with Glide
 * and wires the row tap. The list is read directly, so its owner must change it and then notify
 * the adapter.
 */
package com.drararex.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.drararex.Model.HomeCls
import com.drararex.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class HomeAdapter(
    private val context: Context,
    private val homelist: ArrayList<HomeCls>?,
    private val itemclick:(HomeCls)->Unit
) : RecyclerView.Adapter<HomeAdapter.Holder>(){



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val v = LayoutInflater.from(context).inflate(R.layout.item_home,parent,false)
        return Holder(v,itemclick)
    }

    /**
     * The list must be non-null here and in onBindViewHolder, since both use !!.
     */
    override fun getItemCount(): Int {
        return  homelist!!.size
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        holder.bindEvents(homelist!![pos],context)
    }

    /**
     * Views are looked up once per holder and reused each time the holder is rebound to another
     * position.
     */
    inner class Holder(itemView: View?,val itemclick:(HomeCls)->Unit) : RecyclerView.ViewHolder(itemView!!){

        private  val event_title= this.itemView.findViewById<TextView>(R.id.tv_event_title)
        private  val event_image= this.itemView.findViewById<ImageView>(R.id.img_event_cover)
        private  val event_subtitle= this.itemView.findViewById<TextView>(R.id.tv_subtitle)
        private  val event_day= this.itemView.findViewById<TextView>(R.id.tv_day)
        private  val event_month= this.itemView.findViewById<TextView>(R.id.tv_month)
        private  val event_excerpt= this.itemView.findViewById<TextView>(R.id.tv_excerpt)



        fun bindEvents(homeCls: HomeCls, context: Context){

            event_title?.text= homeCls.title
            event_subtitle?.text= homeCls.subtitle
            event_day?.text= homeCls.day.toString()
            event_month?.text= homeCls.month
            event_excerpt?.text= homeCls.excerpt
            // The row gets its click listener only inside this block, so it can be tapped only
            // when the cover view exists; Glide shows the placeholder while loading and the error
            // drawable if the load fails.
            event_image?.let {
                val options = RequestOptions()
                options.placeholder(R.drawable.microphone)
                options.error(R.drawable.logo_final)
                Glide.with(context).setDefaultRequestOptions(options)
                    .load("http://media.eventhub.example/original/${homeCls.cover_url}")
                    .into(it)
                itemView.setOnClickListener{
                    itemclick(homeCls)
                }

            }

        }






    }

}
