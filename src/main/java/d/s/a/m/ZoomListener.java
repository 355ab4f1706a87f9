package d.s.a.m;

/** Told the zoom ratio that a zoom control picked. */
public interface ZoomListener {
    void onZoomChanged(float zoom);
}
