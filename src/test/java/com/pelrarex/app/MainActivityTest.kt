/*
 * Tests the launcher activity under Robolectric, one behaviour per test: the site URL and cookie,
 * the messaging token and topic logged under the FCM tag, the notification permission request,
 * pull-to-refresh, link routing and back handling. The file also defines
 * assertBackGoesBackThenLeaves, which the other activity tests share.
 */
package com.pelrarex.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the activity that the manifest's launcher entry names, as the README's start does. */
    private fun launch(): ActivityController<out Activity> {
        // The !! fails the test if the manifest has no launcher entry or the entry has no
        // component.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /**
     * Returns the messages logged under the FCM tag at one priority, such as Log.DEBUG.
     */
    private fun fcmLogs(level: Int) = ShadowLog.getLogsForTag("FCM").filter { it.type == level }.map { it.msg }

    @Test
    fun launcherOpensTheSiteWithTheAppCookie() {
        val activity = launch().get()
        val url = activity.getString(R.string.app_url)
        assertEquals(url, shadowOf(activity.requireViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // The cookie string must match exactly, so any further cookie on the site URL would fail
        // this.
        assertEquals("cookie_mobile=Pelrarex", CookieManager.getInstance().getCookie(url))
    }

    @Test
    fun startFetchesTheTokenAndSubscribesToAll() {
        launch()
        // single() fails unless exactly one debug line was logged. That line is the token, so it
        // must be neither blank nor the not-found message.
        val token = fcmLogs(Log.DEBUG).single()
        assertTrue(token.isNotBlank() && token != "Token not found")
        assertEquals(listOf("Subscribed to topic 'All'"), fcmLogs(Log.INFO))
    }

    @Test
    fun notificationPermissionIsAskedOnceUnlessGranted() {
        for ((answer, message) in listOf(PackageManager.PERMISSION_GRANTED to "granted", PackageManager.PERMISSION_DENIED to "denied")) {
            // The logs are cleared each round so that one pass's message cannot satisfy the next.
            ShadowLog.clear()
            val activity = launch().get()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Feeding the answer back by hand drives the activity's result callback, which must
            // log the outcome.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            assertTrue(fcmLogs(Log.INFO).contains("Notification permission $message"))
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Once the permission is granted, a fresh launch requests nothing.
        assertNull(shadowOf(launch().get()).lastRequestedPermission)
    }

    @Test
    fun pullToRefreshReloadsOnlyAtTheTopWhileStarted() {
        val controller = launch()
        val activity = controller.get()
        val webview = activity.requireViewById<WebView>(R.id.webview)
        val swipe = activity.requireViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val t = SystemClock.uptimeMillis()
        // A down near the top, two moves and an up make a pull long enough to start a refresh, as
        // the next assertion checks.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
        // Robolectric runs the spinner's animation but never calls onAnimationEnd on the spinner
        // view (child 1, after the WebView), which is what hands the refresh on.
        assertTrue(swipe.isRefreshing)
        // Once this callback runs, the refresh listener must have reloaded the WebView exactly
        // once.
        ReflectionHelpers.callInstanceMethod<Unit>(swipe.getChildAt(1), "onAnimationEnd")
        assertEquals(1, shadowOf(webview).reloadInvocations)
        // Finishing the page load is what must clear the spinner.
        shadowOf(webview).webViewClient.onPageFinished(webview, webview.url)
        assertFalse(swipe.isRefreshing)

        // The page scrolling is what ViewRootImpl reports on its next draw, which Robolectric doesn't make.
        fun scrollTo(y: Int) {
            webview.scrollTo(0, y)
            ReflectionHelpers.callInstanceMethod<Unit>(swipe.viewTreeObserver, "dispatchOnScrollChanged")
        }
        scrollTo(100)
        // A page scrolled off the top disables the refresh layout. Scrolling back to 0 enables it
        // again.
        assertFalse(swipe.isEnabled)
        scrollTo(0)
        assertTrue(swipe.isEnabled)
        // After stop, scroll changes no longer reach the layout, so it keeps its last enabled
        // state.
        controller.stop()
        scrollTo(100)
        assertTrue(swipe.isEnabled)
    }

    @Test
    fun linksAreRoutedByKind() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = launch().get()
        val webview = activity.requireViewById<WebView>(R.id.webview)
        // route feeds a URL to the installed client and returns the intent it started, if any.
        val client = shadowOf(webview).webViewClient
        fun route(url: String): Intent? {
            @Suppress("DEPRECATION")
            val handled = client.shouldOverrideUrlLoading(webview, url)
            val started = shadowOf(activity).nextStartedActivity
            // The handled flag must agree with whether an activity started, and the URL is the
            // failure message.
            assertEquals(url, handled, started != null)
            return started
        }
        // No maps, Instagram or Facebook app is installed here, so those fall back to any viewer.
        for (url in listOf("tel:123", "whatsapp://send?phone=1", "https://www.google.com/maps/place/x",
                "https://www.instagram.com/x", "https://www.facebook.com/x")) {
            val intent = route(url)!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
            // With no package set, any app able to view the URL may take the intent.
            assertNull(intent.`package`)
        }
        // Chat hosts open LivechatActivity and the launch-game redirect opens
        // ExternalLinkActivity, each receiving the URL in the "link" extra.
        for ((url, screen) in listOf("https://direct.lc.chat/1/" to LivechatActivity::class,
                "https://x.livechatenterprise.com/1" to LivechatActivity::class,
                "https://localhost/redirect/launch-game?id=1" to ExternalLinkActivity::class)) {
            val intent = route(url)!!
            assertEquals(screen.java.name, intent.component!!.className)
            assertEquals(url, intent.getStringExtra("link"))
        }
        // Any other URL, here a plain localhost page, is left to the WebView and starts nothing.
        assertNull(route("https://localhost/page"))
    }

    @Test
    fun backGoesBackInThePageOrLeaves() {
        val activity = launch().get()
        assertBackGoesBackThenLeaves(activity, activity.requireViewById(R.id.webview))
    }
}

/** Back with page history goes back and keeps the screen; without, it finishes the screen. */
fun assertBackGoesBackThenLeaves(activity: Activity, webview: WebView) {
    val shadow = shadowOf(webview)
    // setCanGoBack sets what the shadow reports as history, and goBackInvocations counts calls to
    // goBack.
    shadow.setCanGoBack(true)
    @Suppress("DEPRECATION")
    activity.onBackPressed()
    assertEquals(1, shadow.goBackInvocations)
    assertFalse(activity.isFinishing)
    shadow.setCanGoBack(false)
    @Suppress("DEPRECATION")
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
}
