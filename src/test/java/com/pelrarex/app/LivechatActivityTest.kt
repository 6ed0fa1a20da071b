/*
 * Checks LivechatActivity under Robolectric. With no extra, it loads nothing but shows an action
 * bar whose up arrow finishes the screen. With a "link" extra, it loads that URL, and after
 * recreation it shows the page last reached instead of the link. Back handling uses the shared
 * helper.
 */
package com.pelrarex.app

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.ActionBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivechatActivityTest {
    private val link = "https://direct.lc.chat/1/"

    @Test
    fun chatLoadsTheLinkKeepsItAcrossRecreationAndCloses() {
        // Without a "link" extra the view stays blank; the up arrow still closes the screen.
        val blank = Robolectric.buildActivity(LivechatActivity::class.java).setup().get()
        assertNull(shadowOf(blank.requireViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val bar = blank.supportActionBar!!
        // The Kotlin infix `and` binds tighter than `!=`, so this masks displayOptions to test
        // only the home-as-up bit.
        assertTrue(bar.isShowing && bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(blank).clickMenuItem(android.R.id.home))
        assertTrue(blank.isFinishing)

        val intent = Intent(RuntimeEnvironment.getApplication(), LivechatActivity::class.java).putExtra("link", link)
        val controller = Robolectric.buildActivity(LivechatActivity::class.java, intent).setup()
        val first = shadowOf(controller.get().requireViewById<WebView>(R.id.webview))
        assertEquals(link, first.lastLoadedUrl)
        // The chat moves on to a page of its own; a recreated screen shows that page, not the link.
        first.pushEntryToHistory(link)
        first.pushEntryToHistory(link + "thread")

        val activity = controller.recreate().get()
        val webview = activity.requireViewById<WebView>(R.id.webview)
        assertEquals(link + "thread", webview.url)
        assertBackGoesBackThenLeaves(activity, webview)
    }
}
