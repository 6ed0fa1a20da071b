/*
 * Inflates activity_main, whose SwipeRefreshLayout root also serves as swipeRefresh, and looks up
 * the WebView inside it by id.
 */
package com.pelrarex.app.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelrarex.app.R

/**
 * View binding for activity_main.xml, as the build tool would generate it.
 */
class ActivityMainBinding private constructor(
    val root: SwipeRefreshLayout,
    val swipeRefresh: SwipeRefreshLayout,
    val webview: WebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as SwipeRefreshLayout
            // The root is passed twice because the refresh layout is the root itself.
            // requireViewById throws if the WebView id is absent.
            return ActivityMainBinding(root, root, ViewCompat.requireViewById(root, R.id.webview))
        }
    }
}
