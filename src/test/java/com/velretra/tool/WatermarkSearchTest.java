/*
 * Opens template search from the picker's first tab, searches one keyword and switches the search
 * screen to its second page. The chosen card must come back through an activity result into the
 * picker and then onto the watermark view. keywords filters the recorded backend calls for the
 * watermark/search path and keeps each keyword in call order, duplicates included, so the test can
 * count the searches sent.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.app.WatermarkSearchActivity;
import com.velretra.tool.fragment.watermark.WatermarkSearchFragment;
import com.velretra.tool.fragment.watermark.WatermarkSearchItemFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.collage.CategoryManager;
import app.watermark.WatermarkPresenter;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WatermarkSearchTest {

    private static List<String> keywords(BackendServer server) {
        List<String> keywords = new ArrayList<>();
        for (BackendServer.Call call : server.calls) {
            if (call.path.equals("watermark/search")) keywords.add(call.params().getString("keyword"));
        }
        return keywords;
    }

    @Test
    public void searchesTheShownCategoryAndReturnsTheChosenCard() throws Exception {
        BackendServer server = Screens.backend();
        App.runLoadAdList((App) RuntimeEnvironment.getApplication());
        Screens.until(() -> !CategoryManager.getInstance().getCategories().isEmpty());
        // Search opens from the template picker's first tab; its 我的水印 tab is never opened.
        WatermarkPickTest.Host host = new WatermarkPickTest.Host();
        new WatermarkPresenter(host.activity, host.view).detachFragment(host.fragment);
        DialogFragment picker = host.sheet("WatermarkSelectFragment");
        // The picker's view fills in after the sheet is found, so the wait is for the I4 view
        // itself.
        Screens.until(() -> picker.getView().findViewById(R.id.I4) != null);
        picker.getView().findViewById(R.id.I4).performClick();
        // The search activity is built from the recorded intent so it receives the same extras the
        // picker sent.
        Intent open = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        WatermarkSearchActivity screen = Robolectric.buildActivity(WatermarkSearchActivity.class, open).setup().get();
        WatermarkSearchFragment search = (WatermarkSearchFragment) screen.fragment;
        EditText keyword = screen.findViewById(R.id.R9);

        screen.findViewById(R.id.Q9).performClick();
        keyword.setText("巡查");
        // Acts as the keyboard's search key; the wait holds until exactly one search call has been
        // recorded.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.until(() -> keywords(server).size() == 1);

        search.setCurrentItem(1);
        RecyclerView second = ((WatermarkSearchItemFragment) search.presenter.getCurrentFragment()).recyclerView;
        Screens.until(() -> WatermarkPickTest.names(second).equals(Collections.singletonList("物业巡查")));
        // The keyword typed once is sent a second time when page 1 is shown, so two calls carry
        // 巡查.
        assertEquals(Arrays.asList("巡查", "巡查"), keywords(server));

        second.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The two activities are built separately, so the search screen's result is handed to the
        // host activity by hand with the same request intent.
        shadowOf(host.activity).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Screens.until(() -> ((ViewGroup) picker.getView().findViewById(R.id.My)).getChildCount() == 1);
        picker.getView().findViewById(R.id.K5).performClick();
        host.watermark();
        // 1002 is the id of the 物业巡查 card picked from the search results.
        assertEquals(1002, host.view.getWatermarkNewBean().templateId);
    }
}
