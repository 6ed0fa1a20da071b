package com.pelrarex.app

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView that activity_livechat inflates.
 */
class CustomWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
