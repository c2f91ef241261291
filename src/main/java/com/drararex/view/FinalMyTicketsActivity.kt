/*
 * Shows one ticket from values in the launching intent: the "name" extra as text, the "cover"
 * extra as a remote image loaded with Glide, and the "barcode" extra drawn as a QR code.
 */
package com.drararex.view

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.drararex.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import net.glxn.qrgen.android.QRCode

class FinalMyTicketsActivity : AppCompatActivity() {


    private lateinit var cover: ImageView
    private lateinit var barcode: ImageView
    private lateinit var name : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final_my_tickets)



        cover = findViewById(R.id.imageView2)
        barcode = findViewById(R.id.img_barcode)
        name = findViewById(R.id.textView)


        // The microphone drawable shows while the cover loads, and the logo drawable replaces it
        // if loading fails.
        val options = RequestOptions()
        options.placeholder(R.drawable.microphone)
        options.error(R.drawable.logo_final)

        name.text = intent.getStringExtra("name")

        // The cover extra is appended to a fixed base address, so it is treated as a path under
        // that address.
        Glide.with(this).setDefaultRequestOptions(options).load("http://media.example/" + intent.getStringExtra("cover")).into(cover)



        // Encodes the barcode extra as a 250 by 250 pixel QR bitmap, built inside onCreate on the
        // main thread.
        val barcodeBitmap = QRCode.from(intent.getStringExtra("barcode")).withSize(250,250).bitmap()
        barcode.setImageBitmap(barcodeBitmap)



    }
}
