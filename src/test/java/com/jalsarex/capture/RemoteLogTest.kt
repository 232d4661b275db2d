/*
 * Sends crash reports through RemoteLog to a local MockWebServer and checks the single request
 * that arrives: a POST to /log with the key form-encoded in the query and the report text as the
 * body.
 */
package com.jalsarex.capture

import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test

class RemoteLogTest {
    @Test
    fun reportReachesTheLogEndpoint() {
        MockWebServer().use { server ->
            // A blank URL sends nothing; the next report is the server's first request.
            RemoteLog.send("", "k", "ignored")
            RemoteLog.send(server.url("/").toString(), "key 1", "CRASH test :: stack")
            val req = server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("POST", req.method)
            // The space in "key 1" arrives encoded as "+".
            assertEquals("/log?key=key+1", req.path)
            assertEquals("CRASH test :: stack", req.body.readUtf8())
            assertEquals(1, server.requestCount)
        }
    }
}
