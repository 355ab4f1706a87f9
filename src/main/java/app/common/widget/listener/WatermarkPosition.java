package app.common.widget.listener;

/**
 * Tab strip listener of TabWidget, told the index of the tapped tab.
 */
public interface WatermarkPosition {
    void onTabAction(int index);
}
