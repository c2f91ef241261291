/*
 * Shows a web page whose address and optional title come from the launching intent's "url" and
 * "title" extras. The view's settings turn on JavaScript, DOM storage, caching, wide viewport and
 * 125% text zoom before the page loads. When each page starts loading, the page client binds the
 * back and forward buttons to the view's history. The chrome client shows the progress bar and
 * advances it, and the page client hides the bar once the page finishes.
 */
package com.drararex.view

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.drararex.R

import kotlinx.android.synthetic.main.activity_webclient.*

class WebclientActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webclient)
        // Without a title extra, the label keeps the text set in the layout.
        if (intent.getStringExtra("title") != null){
            uriText.text = intent.getStringExtra("title")
        }
        webview.run {
            settings.run {
                javaScriptEnabled = true
                setAppCacheEnabled(true)
                cacheMode = WebSettings.LOAD_DEFAULT
                setAppCachePath(cacheDir.path)
                textZoom = 125
                blockNetworkImage = false
                loadsImagesAutomatically = true
                // Safe browsing can only be set from API 26 (O) onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    safeBrowsingEnabled = true
                }
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                // Links that target a new window open in this view.
                setSupportMultipleWindows(false)
                loadWithOverviewMode = true
                allowContentAccess = true
                setGeolocationEnabled(true)
                allowFileAccess = true
            }
        }
        webview.fitsSystemWindows = true
        webview.setLayerType(View.LAYER_TYPE_HARDWARE , null)
        webview.webViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // The listeners are set again at every page start with the same behaviour. Taps
                // made before the first load starts do nothing.
                backButton.setOnClickListener({
                    if (webview.canGoBack()){
                        webview.goBack()
                    }
                })
                forwardButton.setOnClickListener({
                    if (webview.canGoForward()){
                        webview.goForward()
                    }
                })
            }
            override fun onPageFinished(view: WebView, url: String) {
                progress_bar.visibility = View.GONE
            }
        }
        webview.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Every progress update makes the bar visible again, so it stays hidden only after
                // onPageFinished has run.
                progress_bar.visibility = View.VISIBLE
                progress_bar.progress = newProgress
            }
        }

        webview.loadUrl(intent.getStringExtra("url"))

    }
}
