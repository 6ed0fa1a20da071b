/*
 * Hosts the app's site in a WebView inside a pull-to-refresh layout, registers with Firebase Cloud
 * Messaging and asks for notification permission. onCreate initializes Firebase before any
 * messaging call, inflates the layout, then sets up the WebView, the refresh gesture and the
 * permission request in that order; setupSwipeRefresh relies on webview already being assigned.
 * CustomWebViewClient routes navigations. Phone, WhatsApp, map, Instagram, Facebook and live chat
 * links leave the WebView for another app or LivechatActivity, game-launch links open
 * ExternalLinkActivity, and everything else loads in place. The scroll listener built in
 * setupSwipeRefresh is attached in onStart and detached in onStop.
 */
package com.pelrarex.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelrarex.app.databinding.ActivityMainBinding
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging

class MainActivity : AppCompatActivity(){
    private lateinit var binding: ActivityMainBinding
    private lateinit var webview: WebView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Created in setupSwipeRefresh during onCreate, before onStart first reads it.
     */
    private lateinit var mOnScrollChangedListener:ViewTreeObserver.OnScrollChangedListener
    private val fcmTag = "FCM"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupFirebaseMessaging, which calls the messaging APIs.
        FirebaseApp.initializeApp(this)
        setupFirebaseMessaging()
        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setupWebView()
        setupSwipeRefresh()
        askNotificationPermission()
    }

    private fun setupFirebaseMessaging() {
        // The token arrives asynchronously, and here it is only logged.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) {
                Log.w(fcmTag, "Fetching FCM registration token failed", it.exception)
                return@addOnCompleteListener
            }

            val token = it.result
            Log.d(fcmTag, token ?: "Token not found")
        }
        // Subscribing to the "All" topic lets messages sent to that topic reach this install; the
        // outcome is only logged.
        Firebase.messaging.subscribeToTopic("All").addOnCompleteListener{
            if(!it.isSuccessful) {
                Log.i(fcmTag, "Topic subscription failed" )
            } else {
                Log.i(fcmTag, "Subscribed to topic 'All'" )
            }
        }
    }

    private fun setupWebView() {
        webview = binding.webview
        val cookieManager = CookieManager.getInstance()
        val url = getString(R.string.app_url)
        // Sets a cookie_mobile cookie holding the app name, scoped to the whole site path, before
        // the first load so that the first request carries it.
        cookieManager.setCookie(url, "cookie_mobile=" + getString(R.string.app_name) + "; path=/")
        // Third-party cookies are accepted for this WebView.
        cookieManager.setAcceptThirdPartyCookies(webview, true)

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
        // Replaces the default user agent for every request this WebView makes.
        webSettings.userAgentString  = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko, ExampleApk) Chrome/47.0.2526.83 Mobile Safari/537.36"

        webview.webViewClient = CustomWebViewClient()
        webview.webChromeClient = WebChromeClient()
        // Loaded only after the cookie and clients are set, so the first page already passes
        // through CustomWebViewClient.
        webview.loadUrl(url)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupSwipeRefresh() {
        swipeRefresh = binding.swipeRefresh
        swipeRefresh.setOnRefreshListener {
            // A pull reloads the current page, and CustomWebViewClient.onPageFinished stops the
            // spinner.
            webview.reload()
        }
        mOnScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            // Refresh is enabled only while the page sits at the top. For example, scrollY 0
            // enables it and scrollY 120 disables it, so a pull inside a scrolled page scrolls the
            // page instead of refreshing.
            swipeRefresh.isEnabled = webview.scrollY == 0;
        }
    }

    override fun onStart() {
        super.onStart()
        val vto = swipeRefresh.viewTreeObserver
        // Paired with the removal in onStop, so the listener stays on the observer only while the
        // activity is started.
        vto.addOnScrollChangedListener(mOnScrollChangedListener);
    }

    override fun onStop() {
        super.onStop()
        val vto = swipeRefresh.viewTreeObserver
        vto.removeOnScrollChangedListener(mOnScrollChangedListener);
    }

    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private inner class CustomWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Ends the refresh spinner after both pull-triggered reloads and ordinary page loads.
            swipeRefresh.isRefreshing = false;
        }
        /**
         * Returns true when the URL is handed off and false to let the WebView load it. tel: and
         * whatsapp: URLs get a plain VIEW intent, map, Instagram and Facebook URLs get a VIEW
         * intent pinned to that app's package, and live chat URLs go to LivechatActivity. The
         * checks are substring matches taken in order, so a facebook.com URL containing
         * redirect/launch-game still takes the Facebook branch.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            val intent: Intent
            if (!(url.startsWith("tel:") || url.startsWith("whatsapp:"))) {
                if (url.contains("google.com/maps")) {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.setPackage("com.google.android.apps.maps")
                } else if (url.contains("instagram.com")) {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.setPackage("com.instagram.android")
                } else if (url.contains("facebook.com")) {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.setPackage("com.facebook.katana")
                } else if (url.contains("lc.chat") || url.contains("livechatenterprise")) {
                    intent = Intent(this@MainActivity.applicationContext, LivechatActivity::class.java)
                    intent.putExtra("link", url)
                } else {
                    // A game-launch URL opens ExternalLinkActivity; any other URL returns false,
                    // so this WebView loads it itself.
                    return if (url.contains("redirect/launch-game")) {
                        intent = Intent(this@MainActivity.applicationContext, ExternalLinkActivity::class.java)
                        intent.putExtra("link", url)
                        // If ExternalLinkActivity does not resolve, the URL goes to a generic VIEW
                        // intent instead.
                        if (intent.resolveActivity(this@MainActivity.packageManager) != null) {
                            startActivity(intent)
                            true
                        } else {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            true
                        }
                    } else {
                        false
                    }
                }
            } else {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            // If the pinned app is not installed, the package-bound intent does not resolve, so a
            // generic VIEW intent for the same URL is started. For example, a facebook.com link
            // with the Facebook app absent opens in whatever handles that URL.
            if (intent.resolveActivity(this@MainActivity.packageManager) != null) {
                startActivity(intent)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            return true
        }
    }

    /**
     * Initialized as a property, so registration happens when the activity is constructed, before
     * it is started, as the Activity Result API requires.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            Log.i(fcmTag, "Notification permission granted")
        } else {
            Log.i(fcmTag, "Notification permission denied")
        }
    }
    /**
     * Only Android 13 (TIRAMISU) and later need this runtime permission; on older versions nothing
     * is asked.
     */
    private fun askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // No rationale is shown and no request is made.
            } else {
                // The result arrives asynchronously in requestPermissionLauncher's callback, which
                // only logs it.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
