/*
 * Shows tickets as cover images in a RecyclerView, one item_mytickets row per MyTicketsCls. Each
 * holder is created with the shared click callback. bindEvents loads the ticket cover with Glide
 * and makes the whole row report taps with that ticket. The list is read directly and must be
 * non-null.
 */
package com.drararex.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.drararex.Model.MyTicketsCls
import com.drararex.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class MyticktsAdapter (
    private val context: Context,
    private val mytickets: ArrayList<MyTicketsCls>?,
    private val itemclick:(MyTicketsCls)->Unit
) : RecyclerView.Adapter<MyticktsAdapter.Holder>(){



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val v = LayoutInflater.from(context).inflate(R.layout.item_mytickets,parent,false)
        return Holder(v,itemclick)
    }

    override fun getItemCount(): Int {
        return  mytickets!!.size
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        holder.bindEvents(mytickets!![pos],context)
    }

    inner class Holder(itemView: View?,internal val itemclick:(MyTicketsCls)->Unit) : RecyclerView.ViewHolder(itemView!!){


        /**
         * This is the only view filled per row; it is looked up once and reused on each rebind.
         */
        private  val cover= this.itemView.findViewById<ImageView>(R.id.my_tickets_cover)


        fun bindEvents(ticket: MyTicketsCls, context: Context){
            val options = RequestOptions()
            options.placeholder(R.drawable.microphone)
            options.error(R.drawable.logo_final)
            cover?.let {
                Glide.with(context).setDefaultRequestOptions(options)
                    .load("http://passes.eventhub.example/${ticket.ticket_cover}")
                    .into(it)
            }
            // The listener is replaced on every bind, so a recycled row reports the ticket it now
            // shows, not an earlier one.
            itemView.setOnClickListener{
                itemclick(ticket)
            }
        }


    }

}
