package app.common.callback;

/**
 * A listener that WatermarkPickListenerHost registers.
 */
public interface PickListener {
}
