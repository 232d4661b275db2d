/*
 * Checks the licence-key screen. Each test resets the app, types a key into a fresh LoginActivity,
 * clicks activate, and waits until the status text leaves its checking message. Answers come from
 * a MockWebServer set as the routing URL, or from an unreachable port. Every outcome must show its
 * own message and start no activity.
 */
package com.jalsarex.ui

import android.widget.TextView
import com.jalsarex.R
import com.jalsarex.TestSupport
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() { TestSupport.freshApp() }

    /**
     * Returns the activity together with its final status, so callers can check both the message
     * and that nothing was started.
     */
    private fun submit(key: String): Pair<LoginActivity, String> {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<TextView>(R.id.etKey).text = key
        a.findViewById<TextView>(R.id.btnActivate).performClick()
        val status = a.findViewById<TextView>(R.id.tvStatus)
        TestSupport.settle { status.text.toString() != "Verific cheia…" }
        return a to status.text.toString()
    }

    @Test
    fun emptyKeyIsRefused() {
        // A key made only of spaces counts as empty.
        val (a, status) = submit("  ")
        assertEquals("Introdu cheia.", status)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun backendAnswersShowTheirMessagesAndOpenNothing() {
        // The two queued answers are served in order to the two submits that follow.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"valid":false}"""))
            server.enqueue(MockResponse().setBody("""{"valid":false,"reason":"expired"}"""))
            TestSupport.setRoutingUrl(server.url("/").toString())
            val (refused, invalid) = submit("ABCD-1234")
            assertEquals("Cheie invalidă.", invalid)
            // The key is sent as a query parameter on /auth, followed by a device parameter.
            assertTrue(server.takeRequest().path!!.startsWith("/auth?key=ABCD-1234&device="))
            val (expired, expiredText) = submit("ABCD-1234")
            assertEquals("Cheie expirată. Ai nevoie de o cheie nouă.", expiredText)
            for (a in listOf(refused, expired)) assertNull(shadowOf(a).nextStartedActivity)
        }
        // Nothing listens on port 1: the backend can't be reached.
        TestSupport.setRoutingUrl("http://127.0.0.1:1")
        val (offline, text) = submit("ABCD-1234")
        assertEquals("Fără internet — conectează-te ca să activezi cheia.", text)
        assertNull(shadowOf(offline).nextStartedActivity)
    }
}
