/*
 * Shows the current time, or a fixed timestamp, formatted with a SimpleDateFormat pattern, and
 * keeps live text updated while the view is attached. bindPattern builds the formatter, sets the
 * first text and gets a refresh interval from computeRefreshIntervalMs. startTicker then runs a
 * main-thread loop that rewrites the text at each interval boundary. Both bindPattern and
 * onAttachedToWindow can start that loop, and onDetachedFromWindow cancels it.
 */
package com.talrora.watermark.widget

import android.content.Context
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateTimeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var formatter: SimpleDateFormat? = null
    /**
     * A value of -1 or less means no ticking.
     */
    private var intervalMs: Long = -1L
    private var tickerJob: Job? = null
    /**
     * Parent of every ticker coroutine. It is replaced after each cancel because a coroutine
     * launched under a cancelled job is cancelled at once.
     */
    private var scopeJob: CompletableJob = SupervisorJob()
    private fun dashIfEmpty(s: String) = if (s.isEmpty()) "--" else s
    private val uiScope: CoroutineScope
        get() = CoroutineScope(scopeJob + Dispatchers.Main.immediate)

    companion object {
        /**
         * Returns the smallest step (second, minute, hour, day) that changes the formatted
         * text of [pattern], 60 seconds if none does, or -1 for a blank or invalid pattern.
         */
        @JvmStatic
        fun computeRefreshIntervalMs(pattern: String?): Long {
            if (pattern.isNullOrBlank()) return -1L
            return try {
                val df = SimpleDateFormat(pattern.trim(), Locale.getDefault())
                // Fixed reference instant. Each later format is compared against this one to find
                // the first step that alters the text.
                val base = 1_700_000_000_000L
                val s0 = df.format(Date(base))
                // For example, "HH:mm" is unchanged after one second but changes after 60 seconds,
                // which gives 60_000. "yyyy" changes at none of the steps and falls back to
                // 60_000.
                if (s0 != df.format(Date(base + 1_000))) 1_000
                else if (s0 != df.format(Date(base + 60_000))) 60_000
                else if (s0 != df.format(Date(base + 3_600_000))) 3_600_000
                else if (s0 != df.format(Date(base + 86_400_000))) 86_400_000
                else 60_000
            } catch (_: Exception) {
                -1L
            }
        }
    }

    private var startAutoTicker = true

    private fun cancelTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    private fun startTicker() {
        println("DateTimeTextView startticker $startAutoTicker $formatter $intervalMs")
        cancelTicker()
        if (!startAutoTicker) return
        val df = formatter ?: return
        val iv = intervalMs
        if (iv <= 0L) return
        tickerJob = uiScope.launch {
            while (isActive && isAttachedToWindow) {
                val now = System.currentTimeMillis()
                text = df.format(Date(now))
                // Adds the zone offset so that boundaries fall on local minutes, hours and days.
                // For example, with iv 60_000 and a local time of 12:00:45.300, local % iv is
                // 45_300, so the loop sleeps 14_700 ms and wakes on the next minute.
                val local = now + df.timeZone.getOffset(now)
                delay(iv - local % iv)
            }
        }
    }

    @JvmOverloads
    fun bindPattern(
        format: String?,
        formatCompat: String?,
        textAttr: String?,
        errorText: String?,
        autoTicker: String?
    ) {
        println("DateTimeTextView: $format $formatCompat $textAttr $errorText $autoTicker")
        cancelTicker()
        // Replacing the scope ensures that no ticker from an earlier binding keeps writing text.
        scopeJob.cancel()
        scopeJob = SupervisorJob()
        // format takes priority, and formatCompat is used only when format is null or blank.
        val pattern = format?.trim().orEmpty().ifEmpty { formatCompat?.trim().orEmpty() }
        // Live ticking is chosen when autoTicker is null or "0". Any other value shows the fixed
        // time from textAttr instead.
        startAutoTicker = autoTicker == null || autoTicker == "0"
        formatter = try {
            if (pattern.isNotEmpty()) SimpleDateFormat(pattern, Locale.getDefault()) else null

        } catch (_: Exception) {
            null
        }

        val err = errorText?.trim().orEmpty()
        if (startAutoTicker) {
            // An empty or missing format result falls back to errorText, or to "--" when that is
            // empty too.
            text = formatter?.format(Date()).let { if (it.isNullOrEmpty()) dashIfEmpty(err) else it }
            intervalMs = if (formatter != null && pattern.isNotEmpty()) {
                computeRefreshIntervalMs(pattern)
            } else {
                -1L
            }
        } else {
            // textAttr holds a fixed timestamp in milliseconds
            text = textAttr?.trim()?.toLongOrNull()?.let { tm ->
                formatter?.format(Date(tm))
            } ?: dashIfEmpty(err)
        }
        // If the view is not yet attached, onAttachedToWindow starts the ticker later.
        if (intervalMs > 0L && isAttachedToWindow) {
            startTicker()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (intervalMs > 0L && formatter != null) {
            startTicker()
        }
    }

    override fun onDetachedFromWindow() {
        cancelTicker()
        scopeJob.cancel()
        scopeJob = SupervisorJob()
        super.onDetachedFromWindow()
    }
}
