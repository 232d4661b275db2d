/*
 * Reads Uber offers from screen pixels once ProjectionPermissionActivity has handed over the
 * consent result. onStartCommand goes foreground, takes the MediaProjection and mirrors the screen
 * through a virtual display into an ImageReader, then schedules tick on its own handler thread.
 * Each tick runs capture: it checks the shared monitoring and licence gate, copies the newest
 * frame into a bitmap and passes it to ML Kit. The recognised lines are sorted by position and
 * sent through handleLines to RideCaptureService.handleOffers with the Uber parser. The busy flag
 * keeps at most one recognition in flight, and the running flag backs isRunning for the UI.
 */
package com.jalsarex.capture.ocr

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.jalsarex.R
import com.jalsarex.capture.RideCaptureService
import com.jalsarex.capture.UberDriverParser

/**
 * Citirea ofertelor Uber prin captura ecranului: un serviciu foreground (mediaProjection) care
 * face o captură la fiecare [INTERVAL_MS], citește textul cu ML Kit (on-device, Latin) și dă
 * liniile, în ordinea citirii, aceleiași procesări de oferte ca serviciul de accesibilitate.
 */
class ScreenCaptureService : Service() {

    /**
     * Set by the first onStartCommand that carries consent data; while it is non-null, later start
     * commands return without taking a second projection.
     */
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    /**
     * Created with room for two images, which acquireLatestImage needs; capture only ever takes
     * the newest frame.
     */
    private var reader: ImageReader? = null
    /**
     * Created lazily on the first frame that passes the gate, reused for every later frame, and
     * closed in onDestroy.
     */
    private var recognizer: TextRecognizer? = null
    /**
     * The projection callback, the virtual display and every tick run on this thread, so bitmap
     * copying stays off the main thread.
     */
    private val thread = HandlerThread("ocr-capture").apply { start() }
    private val handler = Handler(thread.looper)
    /**
     * True from handing a frame to the recognizer until its task completes; it is written from the
     * task's listener and read on the capture thread, hence volatile.
     */
    @Volatile private var busy = false

    /**
     * Reschedules itself after each capture, so ticks are INTERVAL_MS apart plus the time capture
     * takes; removeCallbacks in onDestroy ends the loop.
     */
    private val tick = object : Runnable {
        override fun run() {
            capture()
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Set on creation rather than when the projection starts, so isRunning reports true from
        // this point until onDestroy.
        running = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Android 14 wants the foreground service up before the projection is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        else startForeground(NOTIFICATION_ID, notification())
        // A start without consent data, or a repeat start while a projection is held, only
        // refreshes the foreground notification.
        val data: Intent? = intent?.getParcelableExtra(EXTRA_DATA)
        if (data == null || projection != null) return START_NOT_STICKY
        val mpm = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The result code falls back to 0 when the extra is absent; if no projection is returned,
        // the service stops itself.
        val p = mpm.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), data)
            ?: run { stopSelf(); return START_NOT_STICKY }
        projection = p
        // When the projection ends from outside, the service stops itself, and onDestroy releases
        // the display, reader and recognizer.
        p.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() { stopSelf() }
        }, handler)
        val m = resources.displayMetrics
        // Frames match the screen's pixel size and use 4 bytes per pixel, which the padded-width
        // arithmetic in capture relies on.
        val r = ImageReader.newInstance(m.widthPixels, m.heightPixels, PixelFormat.RGBA_8888, 2)
        reader = r
        display = p.createVirtualDisplay("ocr-capture", m.widthPixels, m.heightPixels, m.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, r.surface, null, handler)
        // The first capture waits one interval after mirroring begins.
        handler.postDelayed(tick, INTERVAL_MS)
        return START_NOT_STICKY
    }

    /** One frame → OCR → offer handling; a frame is skipped while the previous one is read. */
    private fun capture() {
        // The same monitoring switch and licence gate as the accessibility capture.
        if (busy || !RideCaptureService.capturing(this, parser)) return
        // acquireLatestImage returns null when no new frame has arrived since the last one, so
        // that tick is skipped.
        val image = reader?.acquireLatestImage() ?: return
        val bitmap = try {
            val plane = image.planes[0]
            // Rows may be padded past the width: the bitmap takes the padded width, then is cut.
            val padded = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
            padded.copyPixelsFromBuffer(plane.buffer)
            // For example, rowStride 4352 with pixelStride 4 gives a 1088-pixel-wide bitmap, which
            // is then cropped to a 1080-wide copy.
            Bitmap.createBitmap(padded, 0, 0, image.width, image.height)
        } finally {
            // The image goes back to the reader as soon as its pixels are copied, even if copying
            // throws, so the reader's slots are freed for new frames.
            image.close()
        }
        // Set only once a frame has been copied, so a tick with no frame leaves the flag clear for
        // the next tick.
        busy = true
        val ocr = recognizer ?: TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).also { recognizer = it }
        // Only a successful read reaches offer handling; the complete listener clears busy after
        // both success and failure, so a failed read does not block later frames.
        ocr.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { handleLines(this, readingOrder(it)) }
            .addOnCompleteListener { busy = false }
    }

    /**
     * Creating a channel that already exists has no effect, so calling this on every start command
     * is harmless.
     */
    private fun notification(): Notification {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Citire Uber (OCR)", NotificationManager.IMPORTANCE_LOW))
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_uber)
            .setContentTitle("Citirea Uber e pornită")
            .setContentText("Citesc ofertele Uber de pe ecran.")
            .setOngoing(true)
            .build()
    }

    /**
     * The tick loop is stopped before the display, reader and projection it uses are released;
     * quitSafely lets already-due messages finish before the thread ends.
     */
    override fun onDestroy() {
        running = false
        handler.removeCallbacks(tick)
        display?.release(); display = null
        reader?.close(); reader = null
        projection?.stop(); projection = null
        recognizer?.close(); recognizer = null
        thread.quitSafely()
        super.onDestroy()
    }

    companion object {
        /**
         * Extras that carry the consent result code and data from start to onStartCommand.
         */
        const val EXTRA_RESULT_CODE = "result_code"
        const val EXTRA_DATA = "data"
        private const val CHANNEL_ID = "ocr_capture"
        private const val NOTIFICATION_ID = 7
        private const val INTERVAL_MS = 1500L

        /**
         * Held in the companion, so MainActivity and toggleOcr can read it without binding to the
         * service.
         */
        @Volatile private var running = false
        private val parser = UberDriverParser()

        fun isRunning() = running

        /**
         * startForegroundService requires the service to call startForeground soon after starting,
         * which onStartCommand does first.
         */
        fun start(context: Context, resultCode: Int, data: Intent) {
            ContextCompat.startForegroundService(context, Intent(context, ScreenCaptureService::class.java)
                .putExtra(EXTRA_RESULT_CODE, resultCode).putExtra(EXTRA_DATA, data))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ScreenCaptureService::class.java))
        }

        /** OCR lines, top to bottom and left to right. */
        private fun readingOrder(t: Text): List<String> =
            t.textBlocks.flatMap { it.lines }
                .sortedWith(compareBy({ it.boundingBox?.top ?: 0 }, { it.boundingBox?.left ?: 0 }))
                .map { it.text }

        /** The OCR path's text handling: the lines go to the Uber parser's offer handling. */
        fun handleLines(context: Context, lines: List<String>) {
            // The OCR path has no accessibility node tree, so root stays null and the parser works
            // from text alone.
            RideCaptureService.handleOffers(context, parser, lines)
        }
    }
}
