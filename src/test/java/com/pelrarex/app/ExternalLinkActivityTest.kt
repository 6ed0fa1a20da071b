/*
 * Drives ExternalLinkActivity under Robolectric in one test, first with no intent extra and then
 * with a "link" extra. It checks the loaded URL, the WebView settings, how the installed
 * WebViewClient and WebChromeClient react, and back handling through the shared
 * assertBackGoesBackThenLeaves. Every check reads state that Robolectric's WebView shadow records,
 * such as the last URL passed to loadUrl, so no real page is fetched.
 */
package com.pelrarex.app

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExternalLinkActivityTest {
    private val link = "https://localhost/redirect/launch-game?id=1"

    @Test
    fun showsTheLinkInItsOwnWebViewAndCloses() {
        // Without a "link" extra nothing loads; the button still shows and closes the screen.
        val blank = Robolectric.buildActivity(ExternalLinkActivity::class.java).setup().get()
        // lastLoadedUrl stays null only if loadUrl was never called on this view.
        assertNull(shadowOf(blank.requireViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val button = blank.requireViewById<Button>(R.id.btn_fab)
        assertTrue(button.isShown)
        button.performClick()
        assertTrue(blank.isFinishing)

        val intent = Intent(RuntimeEnvironment.getApplication(), ExternalLinkActivity::class.java).putExtra("link", link)
        val activity = Robolectric.buildActivity(ExternalLinkActivity::class.java, intent).setup().get()
        val webview = activity.requireViewById<WebView>(R.id.webview)
        val shadow = shadowOf(webview)
        assertEquals(link, shadow.lastLoadedUrl)
        assertTrue(webview.settings.javaScriptEnabled && webview.settings.domStorageEnabled && webview.settings.supportZoom())
        assertFalse(webview.settings.allowFileAccess)

        // Returning true means the client took the navigation itself. The next two assertions show
        // that it loaded the URL in this same view and started no other screen.
        @Suppress("DEPRECATION")
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(webview, "https://localhost/next"))
        assertEquals("https://localhost/next", shadow.lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)

        val loading = activity.requireViewById<ProgressBar>(R.id.loading)
        shadow.webChromeClient.onProgressChanged(webview, 40)
        // The bar mirrors the reported percentage while loading. At 100 it is hidden.
        assertEquals(40, loading.progress)
        assertEquals(View.VISIBLE, loading.visibility)
        shadow.webChromeClient.onProgressChanged(webview, 100)
        assertEquals(View.GONE, loading.visibility)
        // A late report below 100 comes after the bar was hidden. Once onPageFinished runs, the
        // bar must be hidden whatever the last progress was.
        shadow.webChromeClient.onProgressChanged(webview, 70)
        shadow.webViewClient.onPageFinished(webview, link)
        assertEquals(View.GONE, loading.visibility)

        assertBackGoesBackThenLeaves(activity, webview)
    }
}
