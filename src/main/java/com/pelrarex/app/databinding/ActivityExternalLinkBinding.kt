/*
 * Inflates activity_external_link and fetches its button, progress bar and WebView by id into
 * typed fields. The private constructor makes inflate the only way to get an instance.
 */
package com.pelrarex.app.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import com.pelrarex.app.R

/**
 * View binding for activity_external_link.xml, as the build tool would generate it.
 */
class ActivityExternalLinkBinding private constructor(
    val root: FrameLayout,
    val btnFab: Button,
    val loading: ProgressBar,
    val webview: WebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityExternalLinkBinding {
            val root = inflater.inflate(R.layout.activity_external_link, null, false) as FrameLayout
            // requireViewById throws when an id is missing, so a layout that lacks any of the
            // three views fails here at inflation rather than on first use.
            return ActivityExternalLinkBinding(
                root,
                ViewCompat.requireViewById(root, R.id.btn_fab),
                ViewCompat.requireViewById(root, R.id.loading),
                ViewCompat.requireViewById(root, R.id.webview)
            )
        }
    }
}
