/*
 * Shows one URL, passed as the "link" extra, in a full-screen WebView with a loading indicator and
 * a button that closes the screen. setupWebView configures the WebView and installs two clients.
 * The WebViewClient keeps every navigation inside this WebView and hides the loading view when a
 * page finishes. The WebChromeClient mirrors load progress into that same view. Back presses walk
 * the WebView history before leaving the activity, and setupWebView reads the binding, so it must
 * run after binding is assigned.
 */
package com.pelrarex.app

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.pelrarex.app.databinding.ActivityExternalLinkBinding

class ExternalLinkActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before setupWebView or any client callback reads it; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityExternalLinkBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExternalLinkBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setTheme(R.style.Theme_Main)
        val webview = binding.webview
        setupWebView()
        // The floating button closes this screen at once, whatever history the WebView holds,
        // unlike the back key.
        binding.btnFab.setOnClickListener{ finish() }
        val link = intent.getStringExtra("link")
        // With no extra, nothing is loaded and the WebView stays empty.
        if (link != null) {
            webview.loadUrl(link)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webview = binding.webview
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(true)
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // Pages in this WebView cannot load file or content URLs.
        webSettings.allowFileAccess = false
        webSettings.allowContentAccess = false
        @Suppress("DEPRECATION")
        webSettings.setGeolocationEnabled(true)
        webview.webViewClient = object : WebViewClient() {
            // Loading the URL into the same view and returning true keeps the navigation here
            // instead of handing it to another app; a null url or view is consumed without loading
            // anything.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                return true
            }

            // Hides the loading view when a page completes, even if progress never reported 100.
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.loading.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        }
        webview.webChromeClient = object : WebChromeClient() {
            // For example, progress 40 sets the bar to 40 and shows it, and 100 hides it; a later
            // navigation below 100 shows it again.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.loading.progress = newProgress
                if (newProgress == 100) {
                    binding.loading.visibility = View.GONE
                } else {
                    binding.loading.visibility = View.VISIBLE
                }
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    /**
     * Back steps through WebView history first, and only on the first page does default handling
     * close the activity.
     */
    override fun onBackPressed() {
        val webview = binding.webview
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
