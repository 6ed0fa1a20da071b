/*
 * Inflates activity_livechat, whose root view is itself the CustomWebView, so root and webview
 * hold the same object. The cast throws if the layout's root is any other type.
 */
package com.pelrarex.app.databinding

import android.view.LayoutInflater
import com.pelrarex.app.CustomWebView
import com.pelrarex.app.R

/**
 * View binding for activity_livechat.xml, as the build tool would generate it.
 */
class ActivityLivechatBinding private constructor(
    val root: CustomWebView,
    val webview: CustomWebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLivechatBinding {
            val root = inflater.inflate(R.layout.activity_livechat, null, false) as CustomWebView
            return ActivityLivechatBinding(root, root)
        }
    }
}
