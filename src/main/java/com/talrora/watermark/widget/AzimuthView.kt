/*
 * A text view that shows the device heading as a compass direction label and whole degrees,
 * refreshed at most once per 250 ms. Attaching to a window registers one listener, preferring the
 * rotation vector sensor and otherwise pairing accelerometer and magnetometer readings kept in
 * shared arrays. Both paths turn a reading into an azimuth in degrees and pass it to one throttled
 * formatter. Detaching unregisters the listener and clears the readiness flags; bindFallback sets
 * the text shown before any reading or after a failed registration.
 */
package com.talrora.watermark.widget

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToInt

class AzimuthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * A non-null value means a listener is registered, so startIfNeeded returns early on repeat
     * calls.
     */
    private var listener: SensorEventListener? = null
    private var lastUpdateAtMs: Long = 0L
    private val updateIntervalMs: Long = 250L

    /**
     * Latest raw readings; the flags below are cleared on stop, so after a restart the fused path
     * waits for both sensors again.
     */
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    private var hasGravity = false
    private var hasGeomagnetic = false
    private var fallbackText: String = "--°"

    /**
     * Blank or null input becomes "--°". The text is replaced only when it is blank or already
     * equals the new fallback, so a shown heading stays; sensors start here only if already
     * attached.
     */
    fun bindFallback(fallback: String?) {
        fallbackText = fallback?.takeIf { it.isNotBlank() } ?: "--°"
        if (text.isNullOrBlank() || text == fallbackText) {
            text = fallbackText
        }
        if (isAttachedToWindow) startIfNeeded()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startIfNeeded()
    }

    override fun onDetachedFromWindow() {
        // Unregisters before super so no readings arrive after detach.
        stopIfNeeded()
        super.onDetachedFromWindow()
    }

    private fun startIfNeeded() {
        if (listener != null) return

        // Null on devices without this sensor, which selects the accelerometer and magnetometer
        // path below.
        val rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

        val onAzimuth: (Float) -> Unit = { azimuth ->
            val now = SystemClock.elapsedRealtime()
            // Throttle text updates to at most one per updateIntervalMs
            if (now - lastUpdateAtMs >= updateIntervalMs) {
                lastUpdateAtMs = now
                // getOrientation gives azimuth in -180..180, so -90 becomes 270 while 45 stays 45.
                val normalized = (azimuth + 360f) % 360f
                // 359.6 rounds to 360, which is shown as 0.
                val degrees = normalized.roundToInt().let { if (it >= 360) 0 else it }
                // Eight 45° compass sectors, each centered on its direction
                val sector = (((normalized + 22.5f) / 45f).toInt()) % 8
                // Example: 337.5 gives (337.5+22.5)/45 = 8, and 8 % 8 = 0, the first label; 100
                // gives 2.72, truncated to sector 2.
                val dir = when (sector) {
                    0 -> "北"
                    1 -> "东北"
                    2 -> "东"
                    3 -> "东南"
                    4 -> "南"
                    5 -> "西南"
                    6 -> "西"
                    else -> "西北"
                }
                text = "$dir ${degrees}°"
            }
        }

        val l = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // Empty arrays are skipped; the accelerometer and magnetometer branches read
                // indices 0 to 2.
                if (event.values.isEmpty()) return
                when (event.sensor.type) {
                    Sensor.TYPE_ROTATION_VECTOR -> {
                        val az = computeAzimuthFromRotationVector(event.values)
                        if (az != null) onAzimuth(az)
                    }
                    Sensor.TYPE_ACCELEROMETER -> {
                        gravity[0] = event.values[0]
                        gravity[1] = event.values[1]
                        gravity[2] = event.values[2]
                        hasGravity = true
                        val az = computeAzimuthFromAccelMagOrNull()
                        if (az != null) onAzimuth(az)
                    }
                    Sensor.TYPE_MAGNETIC_FIELD -> {
                        geomagnetic[0] = event.values[0]
                        geomagnetic[1] = event.values[1]
                        geomagnetic[2] = event.values[2]
                        hasGeomagnetic = true
                        val az = computeAzimuthFromAccelMagOrNull()
                        if (az != null) onAzimuth(az)
                    }
                    else -> Unit
                }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
        }
        listener = l

        // If registration throws, the fallback text is shown, but listener stays set, so
        // startIfNeeded does not retry until stopIfNeeded runs.
        runCatching<Unit> {
            if (rotation != null) {
                sensorManager.registerListener(l, rotation, SensorManager.SENSOR_DELAY_GAME)
            } else {
                val accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                val mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                // Each sensor registers separately; if neither exists, nothing registers and the
                // text is left unchanged.
                if (accel != null) sensorManager.registerListener(l, accel, SensorManager.SENSOR_DELAY_GAME)
                if (mag != null) sensorManager.registerListener(l, mag, SensorManager.SENSOR_DELAY_GAME)
            }
        }.onFailure {
            text = fallbackText
        }
    }

    private fun stopIfNeeded() {
        runCatching { sensorManager.unregisterListener(listener) }
        listener = null
        hasGravity = false
        hasGeomagnetic = false
    }

    /**
     * Builds a rotation matrix from the vector, and orientation[0] is the azimuth in radians; any
     * exception yields null and the reading is dropped.
     */
    private fun computeAzimuthFromRotationVector(values: FloatArray): Float? {
        return runCatching {
            val rotationMatrix = FloatArray(9)
            SensorManager.getRotationMatrixFromVector(rotationMatrix, values)
            val orientation = FloatArray(3)
            SensorManager.getOrientation(rotationMatrix, orientation)
            Math.toDegrees(orientation[0].toDouble()).toFloat()
        }.getOrNull()
    }

    private fun computeAzimuthFromAccelMagOrNull(): Float? {
        // Needs at least one reading from each sensor since the last start.
        if (!hasGravity || !hasGeomagnetic) return null
        return runCatching {
            val rotationMatrix = FloatArray(9)
            // getRotationMatrix returns false when it cannot build a matrix from the inputs; that
            // reading then produces no update.
            val ok = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)
            if (!ok) return@runCatching null
            val orientation = FloatArray(3)
            SensorManager.getOrientation(rotationMatrix, orientation)
            Math.toDegrees(orientation[0].toDouble()).toFloat()
        }.getOrNull()
    }
}
