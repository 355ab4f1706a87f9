/*
 * Shows the device's altitude as text such as "123.5 m", with a fallback string until a reading
 * arrives. Attaching the view or calling bindFallback starts a main-thread coroutine loop. Every
 * 800 ms the loop reads the last known GPS or network location. While no usable reading exists, it
 * registers, at most once per cycle, a single location update and a barometric pressure listener.
 * The first usable value from any of these sources sets the text and cancels the loop. The flags,
 * listener fields, tickerJob and scopeJob are shared state that refreshAltitude and detaching
 * reset.
 */
package com.talrora.watermark.widget

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale

class AltitudeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Parent of every coroutine launched through uiScope. Detaching cancels it and swaps in a new
     * one, because a cancelled job cannot start new children.
     */
    private var scopeJob = SupervisorJob()
    /**
     * The polling loop. When it is null or finished, startIfNeeded may launch a new one. Either
     * listener cancels it once it has written a value.
     */
    private var tickerJob: Job? = null

    private var fallbackText: String = "-- m"
    private var altitudeListener: LocationListener? = null
    /**
     * These two flags keep the loop from re-registering listeners on each 800 ms retry. Only
     * refreshAltitude and detaching clear them, so a restart from bindFallback does not request
     * again.
     */
    private var altitudeRequestStarted: Boolean = false
    private var pressureAltitudeListener: SensorEventListener? = null
    private var pressureRequestStarted: Boolean = false
    // Delay between attempts to read a last known altitude.
    private val retryDelayMs: Long = 800L
    /**
     * A fix with a reported accuracy of 60 m is rejected. A fix that reports no accuracy at all is
     * accepted.
     */
    private val maxHorizontalAccuracyMeters: Float = 50f

    /**
     * Each access builds a new scope object, but all of them share scopeJob, so one cancel stops
     * every launched coroutine. With Main.immediate, work already on the main thread runs without
     * being re-dispatched.
     */
    private val uiScope: CoroutineScope
        get() = CoroutineScope(scopeJob + Dispatchers.Main.immediate)

    private fun isAltitudeUsable(location: Location?): Boolean {
        if (location == null) return false
        if (!location.hasAltitude()) return false
        if (location.altitude.isNaN()) return false
        // Reject fixes whose horizontal accuracy is worse than the allowed limit.
        if (location.hasAccuracy() && location.accuracy > maxHorizontalAccuracyMeters) return false
        return true
    }

    /**
     * GPS is tried before network, and the first usable cached fix wins. Any exception from a
     * provider is swallowed, and the next provider is tried. Returns null when both permissions
     * are missing.
     */
    private fun readAltitudeOnce(): Double? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        val hasFine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!hasFine && !hasCoarse) return null

        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            try {
                val location = manager.getLastKnownLocation(provider)
                if (isAltitudeUsable(location)) {
                    return location!!.altitude
                }
            } catch (_: Throwable) {
            }
        }

        return null
    }

    private fun requestSingleAltitudeUpdate() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val hasFine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!hasFine && !hasCoarse) return

        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (!isAltitudeUsable(location)) return
                val altitude = location.altitude
                // Listener callbacks arrive on the main looper, so setText here runs on the UI
                // thread.
                setText(String.format(Locale.getDefault(), "%.1f m", altitude))
                // The listener is registered with both providers, so the other provider's callback
                // may still rewrite the text later.
                tickerJob?.cancel()
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) = Unit
            override fun onProviderEnabled(provider: String) = Unit
            override fun onProviderDisabled(provider: String) = Unit
        }
        altitudeListener = listener

        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            try {
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
            } catch (_: Throwable) {
            }
        }
    }

    private fun requestSinglePressureUpdate() {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val sensor = manager.getDefaultSensor(Sensor.TYPE_PRESSURE) ?: return

        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                val pressureHpa = event?.values?.firstOrNull() ?: return
                if (pressureHpa.isNaN() || pressureHpa <= 0f) return
                // Uses the standard atmosphere as the sea-level reference, so 1013.25 hPa gives 0
                // m. Lower pressure gives higher altitude.
                val altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressureHpa)
                if (altitude.isNaN()) return
                setText(String.format(Locale.getDefault(), "%.1f m", altitude.toDouble()))
                tickerJob?.cancel()
                // Unregisters after the first valid sample, so the reading is taken once rather
                // than streamed.
                stopPressureListener()
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        pressureAltitudeListener = listener

        // If registration throws, the field is cleared so stopPressureListener has nothing to
        // remove.
        try {
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        } catch (_: Throwable) {
            pressureAltitudeListener = null
        }
    }

    fun bindFallback(value: String?) {
        // Null, empty or whitespace-only input falls back to "-- m". The text is reset to the
        // fallback even if an altitude was already showing, and then a new read starts.
        fallbackText = value?.takeIf { it.isNotBlank() } ?: "-- m"
        text = fallbackText
        startIfNeeded()
    }

    /**
     * Clears the flags and listeners before restarting, so a fresh cycle requests new location and
     * pressure updates. Does nothing while detached.
     */
    fun refreshAltitude() {
        if (!isAttachedToWindow) return
        tickerJob?.cancel()
        tickerJob = null
        altitudeRequestStarted = false
        pressureRequestStarted = false
        stopAltitudeListener()
        stopPressureListener()
        startIfNeeded()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startIfNeeded()
    }

    override fun onDetachedFromWindow() {
        stopIfNeeded()
        super.onDetachedFromWindow()
    }

    private fun startIfNeeded() {
        // Keeps a second loop from starting while one is still polling.
        if (tickerJob?.isActive == true) return
        if (!isAttachedToWindow) return
        tickerJob = uiScope.launch {
            // Checking attachment on each pass ends the loop if the view leaves the window without
            // a cancel.
            while (isActive && isAttachedToWindow) {
                val altitude = readAltitudeOnce()
                if (altitude == null) {
                    if (!altitudeRequestStarted) {
                        altitudeRequestStarted = true
                        requestSingleAltitudeUpdate()
                    }
                    if (!pressureRequestStarted) {
                        pressureRequestStarted = true
                        requestSinglePressureUpdate()
                    }
                    // Retries every 800 ms until a cached fix appears or a listener cancels this
                    // job.
                    delay(retryDelayMs)
                    continue
                }
                // With the default locale, 123.456 becomes "123.5 m" or "123,5 m", depending on
                // the decimal separator.
                setText(String.format(Locale.getDefault(), "%.1f m", altitude))
                break
            }
        }
    }

    /**
     * Cancels the loop, removes both listeners and resets the flags, so a later attach starts a
     * full cycle.
     */
    private fun stopIfNeeded() {
        tickerJob?.cancel()
        tickerJob = null
        stopAltitudeListener()
        altitudeRequestStarted = false
        pressureRequestStarted = false
        stopPressureListener()
        scopeJob.cancel()
        scopeJob = SupervisorJob()
    }

    /**
     * Exceptions during removal are ignored, and the field is cleared in every case.
     */
    private fun stopAltitudeListener() {
        try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            altitudeListener?.let { manager?.removeUpdates(it) }
        } catch (_: Throwable) {
        }
        altitudeListener = null
    }

    private fun stopPressureListener() {
        try {
            val listener = pressureAltitudeListener
            if (listener != null) {
                val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
                manager?.unregisterListener(listener)
            }
        } catch (_: Throwable) {
        }
        pressureAltitudeListener = null
    }
}
