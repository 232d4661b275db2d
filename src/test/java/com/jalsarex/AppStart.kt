/*
 * Writes the routing_url preference before any activity starts, then resolves and builds the
 * launcher activity through the package manager rather than naming a class. If app.key is set, it
 * drives the licence screen through its real views and waits on the status text. The view-tree
 * walk and the PNG both read the decor view only after this wait, so they capture the settled
 * screen.
 */
package com.jalsarex

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (start.sh), not a test: runs the app under Robolectric from its launcher
 * activity, found through the real manifest, with the routing_url setting pointed at the
 * backend stand-in; a key given (-Dapp.key) is submitted. Prints the screen's visible texts and
 * saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("ride_assist_settings", Context.MODE_PRIVATE).edit()
            .putString("routing_url", System.getProperty("app.routingUrl", "http://127.0.0.1:8787")).commit()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() ends the run with an exception unless exactly one launcher activity is
        // declared.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<AppCompatActivity>
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before they are read.
        val activity = Robolectric.buildActivity(cls, launcher.setClassName(app, info.name)).setup().get()

        val key = System.getProperty("app.key").orEmpty()
        if (key.isNotBlank()) {
            activity.findViewById<EditText>(R.id.etKey).setText(key)
            activity.findViewById<View>(R.id.btnActivate).performClick()
            val status = activity.findViewById<TextView>(R.id.tvStatus)
            // Polls until the status text differs from the checking message, for at most 15 000
            // ms.
            TestSupport.settle(15_000) { status.text.toString() != "Verific cheia…" }
        }

        val root = activity.window.decorView
        println("== ${info.name} ==")
        fun walk(v: View) {
            // A hidden view and all its children are skipped.
            if (!v.isShown) return
            // Edit fields print their hint when empty, in brackets that mark them as inputs.
            if (v is EditText) println("[${v.text.ifEmpty { v.hint ?: "" }}]")
            else if (v is TextView && v.text.isNotBlank()) println(v.text)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // Uses the decor view's laid-out size; native graphics mode makes draw produce real
        // pixels.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The path is relative to the directory the run starts in.
        val out = File("target/start-screen.png")
        out.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${out.absolutePath}")
    }
}
