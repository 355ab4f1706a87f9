/*
 * Checks the address picker against a simulated location fix. Fixes are written to shared
 * preferences and taken up through a location request. The picker centres its map on the fix,
 * lists nearby places nearest first and searches by keyword. It can retry a search after the fix
 * moves. It accepts only a picked place that is near enough, storing it as the app's location.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.fragment.address.AddressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.collage.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AddressPickTest {

    /** The rows' place names, nearest first, once the list has laid them out. */
    static List<String> titles(RecyclerView list) {
        // A zero measure spec is UNSPECIFIED, so the list takes the full height of its content,
        // and its rows become children once it is laid out 1080 wide.
        list.measure(0, 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.address_title)).getText().toString());
        }
        return titles;
    }

    /** The device reports a fix at the point, and the app takes it. */
    private static void moveTo(App app, String latitude, String longitude) {
        // commit, unlike apply, finishes the write before the request that follows.
        app.getSharedPreferences("tencent_location", 0).edit().putString("latitude", latitude).putString("longitude", longitude).commit();
        AppSettings.getInstance().requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyPlacesListAndOnlyOneWithin500mIsPicked() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        moveTo(app, "39.9087", "116.3975");

        AddressFragment.start(app);
        // Starting the fragment only records an intent, so the test builds the hosting screen from
        // that intent.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AddressFragment fragment = (AddressFragment) activity.fragment;
        SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.i5);
        LatLng shown = map.getMap().getCameraPosition().target;
        // The map centres on the fix to within 1e-9 degrees.
        assertEquals(39.9087, shown.latitude, 1e-9);
        assertEquals(116.3975, shown.longitude, 1e-9);

        RecyclerView list = activity.findViewById(R.id.n5);
        assertEquals(Arrays.asList("城市广场", "中心公园", "中心书城", "东街邮局", "南门书店", "西湖宾馆", "河滨公园", "北站超市"), titles(list));

        EditText search = activity.findViewById(R.id.o5);
        TextView status = activity.findViewById(com.velretra.base.R.id.s);
        search.setText("医院");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.getString(R.string.X2), status.getText().toString());
        moveTo(app, "39.9182", "116.41");
        // After the fix moves, clicking the status repeats the search from the new point. That
        // gives one row and hides the status.
        status.performClick();
        assertEquals(Arrays.asList("人民医院"), titles(list));
        assertEquals(View.INVISIBLE, status.getVisibility());
        // Moves back so that the next search runs from the first point.
        moveTo(app, "39.9087", "116.3975");

        search.setText("公园");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("中心公园", "河滨公园"), titles(list));

        // The second park is refused with the F3 toast, and the screen stays open. The first is
        // taken, which closes the screen and saves it as the location.
        list.getChildAt(1).performClick();
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.F3), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("中心公园", AppSettings.getInstance().getLocation(false).title);
    }
}
