/*
 * Shows the live microphone level in decibels while the view is attached, or a fallback text when
 * recording cannot start. Attaching starts a MediaRecorder and a main-thread loop that reads its
 * peak amplitude every 250 ms and rewrites the text. Detaching cancels the loop and the scope job,
 * then stops and releases the recorder.
 */
package com.talrora.watermark.widget

import android.content.Context
import android.media.MediaRecorder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale
import kotlin.math.ln
import kotlin.math.max

class SoundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val updateIntervalMs = 250L
    private var open = true
    private var fallbackText: String = "-- dB"

    private var scopeJob: CompletableJob = SupervisorJob()
    private val uiScope: CoroutineScope
        get() = CoroutineScope(scopeJob + Dispatchers.Main.immediate)

    private var recorder: MediaRecorder? = null
    private var recorderFile: File? = null
    private var tickerJob: Job? = null

    // Level in dB relative to 16-bit full scale
    private fun ampToDb(amp: Int): Double {
        val fullScale = 32767.0
        // For example, an amp of 32767 gives 0 dB, an amp of about 328 gives about -40 dB, and 0
        // or less gives -160 dB.
        return if (amp <= 0) -160.0 else ln(max(1, amp) / fullScale) / ln(10.0) * 20.0
    }

    private fun startIfNeeded() {
        // Prevents a second recorder and loop from starting while one is already running.
        if (tickerJob != null) return
        if (!startRecorderSafely()) {
            text = fallbackText; return

        }
        tickerJob = uiScope.launch {
            while (isActive && isAttachedToWindow) {
                val dB = ampToDb(
                    runCatching {
                        // A read failure or a missing recorder counts as amplitude 0, which is
                        // shown as -160 dB.
                        recorder?.maxAmplitude ?: 0
                    }.getOrDefault(0)
                )
                text = String.format(Locale.getDefault(), "%.0f dB", dB)
                delay(updateIntervalMs)
            }
        }
    }

    // Records into /dev/null only to read the microphone amplitude
    private fun startRecorderSafely(): Boolean = runCatching {
        val mr = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
            setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT)
            setOutputFile("/dev/null")
            prepare()
            start()
        }
        // Any exception during setup makes the result false and leaves recorder unchanged.
        recorder = mr
    }.isSuccess

    private fun stopIfNeeded() {
        tickerJob?.cancel()
        tickerJob = null
        scopeJob.cancel()
        scopeJob = SupervisorJob()


        // stop and release are wrapped separately so that a failing stop still lets release run.
        runCatching {
            recorder?.stop()
        }
        runCatching {
            recorder?.release()
        }
        recorder = null
        runCatching {
            recorderFile?.delete()
        }
        recorderFile = null
    }

    fun bindFallback(fallback: String?) {
        // Null or blank input restores the default "-- dB". A running loop overwrites this text on
        // its next tick.
        fallbackText = fallback?.takeIf { it.isNotBlank() } ?: "-- dB"
        text = fallbackText
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startIfNeeded()
    }

    override fun onDetachedFromWindow() {
        stopIfNeeded()
        super.onDetachedFromWindow()
    }
}
