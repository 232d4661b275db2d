package com.jalsarex

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.jalsarex.capture.RemoteLog
import com.jalsarex.core.ServiceLocator
import com.jalsarex.stats.EventsDb

/**
 * Aplicația: inițializează ServiceLocator + DB-ul de statistici și instalează un
 * handler GLOBAL de excepții necapturate care TRIMITE crash-ul prin RemoteLog.
 *
 * Apoi predă controlul handler-ului implicit (cu o mică întârziere ca livrarea
 * să apuce să plece înainte de moartea procesului).
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // ServiceLocator is set up before the crash handler, which reads settings from it when a
        // crash happens.
        ServiceLocator.init(this)
        EventsDb.init(this)
        // Installed last, so crashes thrown inside the two init calls above are not reported
        // through it.
        installCrashTelemetry()
    }

    private fun installCrashTelemetry() {
        // The previous handler is kept so the normal crash handling still runs after reporting.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                val settings = ServiceLocator.settings.current()
                // The stack trace is cut to 1500 characters to bound the payload size.
                val stack = Log.getStackTraceString(throwable).take(1500)
                val payload = "CRASH ${Build.MANUFACTURER} ${Build.MODEL} " +
                    "sdk=${Build.VERSION.SDK_INT} thread=${thread.name} :: $stack"
                RemoteLog.send(settings.routingUrl, settings.routingKey, payload)
                Thread.sleep(900) // dă timp livrării înainte de exit
            }
            // This runs even if reading settings or sending failed, because runCatching swallows
            // those errors.
            previous?.uncaughtException(thread, throwable)
        }
    }
}
