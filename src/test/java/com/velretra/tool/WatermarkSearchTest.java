package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.app.WatermarkSearchActivity;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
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
        WatermarkSearchActivity screen = Robolectric.buildActivity(WatermarkSearchActivity.class).setup().get();
        WatermarkSearchFragment search = (WatermarkSearchFragment) screen.fragment;
        EditText keyword = screen.findViewById(R.id.R9);

        screen.findViewById(R.id.Q9).performClick();
        keyword.setText("巡查");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.until(() -> keywords(server).size() == 1);

        search.setCurrentItem(1);
        RecyclerView second = ((WatermarkSearchItemFragment) search.presenter.getCurrentFragment()).recyclerView;
        Screens.until(() -> WatermarkPickTest.names(second).equals(Collections.singletonList("物业巡查")));
        assertEquals(Arrays.asList("巡查", "巡查"), keywords(server));

        second.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1002, ((WatermarkItemBean) shadowOf(screen).getResultIntent().getParcelableExtra("data")).id);
    }
}
