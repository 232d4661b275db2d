package com.jalsarex.capture

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Raportare către backend (endpoint /log): crash-uri și rapoartele modului de învățare.
 * Fire-and-forget: trimite pe un thread separat; URL gol → nimic; erorile sunt înghițite.
 */
object RemoteLog {

    fun send(baseUrl: String, key: String, payload: String) {
        if (baseUrl.isBlank()) return
        // A plain thread rather than a coroutine, so a report from the crash handler leaves even
        // while the process is dying.
        Thread({
            var conn: HttpURLConnection? = null
            try {
                val url = URL("${baseUrl.trimEnd('/')}/log?key=${URLEncoder.encode(key, "UTF-8")}")
                conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"; doOutput = true
                    connectTimeout = 5000; readTimeout = 5000
                    setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                }
                conn.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
                conn.responseCode
            } catch (_: Exception) {
            } finally {
                conn?.disconnect()
            }
        }, "remote-log").start()
    }
}
