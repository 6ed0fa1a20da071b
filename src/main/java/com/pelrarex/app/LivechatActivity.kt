/*
 * Opens the URL from the "link" extra in a WebView under an action bar and keeps the WebView's
 * page state when the activity is recreated. onCreate configures the settings and loads the link
 * only on first creation. On recreation it restores from the bundle that onSaveInstanceState
 * filled. Back navigates the WebView history and finishes at its first page, and the action bar's
 * home item also finishes.
 */
package com.pelrarex.app

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.pelrarex.app.databinding.ActivityLivechatBinding

class LivechatActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLivechatBinding
    /**
     * Held as a field so that onSaveInstanceState can reach it; assigned in onCreate.
     */
    private lateinit var webview: CustomWebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLivechatBinding.inflate(layoutInflater)
        val view = binding.root
        webview = binding.webview
        setTheme(R.style.Theme_Main_WithActionBar)
        setContentView(view)
        val link = intent.getStringExtra("link")
        // Without a link, the WebView is left unconfigured and nothing is loaded or restored, even
        // on recreation.
        if (link != null) {
            val webSettings = webview.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled  = true
            webSettings.loadWithOverviewMode  = true
            webSettings.useWideViewPort  = true
            webSettings.builtInZoomControls  = true
            webSettings.displayZoomControls  = false
            webSettings.setSupportZoom(true)
            webSettings.defaultTextEncodingName  = "utf-8"
            webSettings.javaScriptCanOpenWindowsAutomatically  = true
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            webSettings.allowFileAccess  = false
            webSettings.allowContentAccess  = false
            @Suppress("DEPRECATION")
            webSettings.setGeolocationEnabled(true)

            // Only forwards to the default implementation, so load progress has no visible effect
            // on this screen.
            webview.webChromeClient = object: WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                }
            }

            // A fresh start loads the link, while a recreation reuses the saved history instead of
            // reloading; this relies on onSaveInstanceState having written the WebView state into
            // this bundle.
            if (savedInstanceState == null) {
                webview.loadUrl(link)
            } else {
                webview.restoreState(savedInstanceState)
            }
        }
    }

    // Hands the WebView's state to the bundle that a recreated activity restores from.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webview.saveState(outState)
    }

    override fun onBackPressed() {
        val webview = binding.webview
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            // At the first page this calls finish directly rather than the default back handling.
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home consumes the event and closes the screen; other items return whatever the
        // superclass reports.
        var valueToReturn = true
        if (item.itemId == android.R.id.home) {
            finish()
        } else {
            valueToReturn = super.onOptionsItemSelected(item)
        }
        return valueToReturn
    }
}
