/*
 * Drives the watermark template picker under Robolectric. It seeds one recently used template and
 * opens the picker as a child dialog of a headless host fragment. It then checks the rows each of
 * the picker's three ViewPager2 tabs lists, picks a card and confirms it onto a
 * YishanWatermarkView. Host bundles the activity, the full-screen view and the fragment. Its sheet
 * and watermark methods, like tab, poll through Screens.until until the wanted state appears
 * rather than waiting a fixed time. WatermarkSearchTest reuses both Host and names.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.watermark.BaseWatermarkItemFragment;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.collage.CategoryManager;
import app.watermark.WatermarkPresenter;
import app.watermark.WatermarkRecentStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkPickTest {

    /** A screen with a watermark over its preview, as the camera and editors have. */
    static class Host {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final YishanWatermarkView view = new YishanWatermarkView(activity, null);
        final Fragment fragment = new Fragment();

        Host() {
            activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // commitNow attaches the fragment before the constructor returns, so its child
            // fragment manager can be used at once.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        }

        /**
         * The cast is unchecked: a T that does not match the fragment under the tag fails with
         * ClassCastException at the caller.
         */
        @SuppressWarnings("unchecked")
        <T extends DialogFragment> T sheet(String tag) throws InterruptedException {
            Screens.until(() -> fragment.getChildFragmentManager().findFragmentByTag(tag) != null);
            return (T) fragment.getChildFragmentManager().findFragmentByTag(tag);
        }

        /** The watermark the view shows, once it shows one. */
        View watermark() throws InterruptedException {
            Screens.until(() -> view.getCurrentWatermarkBean() != null);
            return view.getContentView();
        }
    }

    /**
     * getChildCount counts only attached rows, so items scrolled off screen are left out. Every
     * row must hold a TextView with id tb.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tb)).getText().toString());
        }
        return names;
    }

    private static RecyclerView tab(DialogFragment picker, int position) throws InterruptedException {
        ((ViewPager2) picker.getView().findViewById(R.id.vq)).setCurrentItem(position, false);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // equals the position while the adapter keeps default ids.
        Screens.until(() -> picker.getChildFragmentManager().findFragmentByTag("f" + position) != null);
        return ((BaseWatermarkItemFragment<?>) picker.getChildFragmentManager().findFragmentByTag("f" + position)).recyclerView;
    }

    @Test
    public void picksFromTheThreeTabsAndHandsTheTemplateBack() throws Exception {
        Screens.backend();
        // No place is known yet (an earlier test's place outlives it).
        EventBus.getDefault().removeAllStickyEvents();
        App app = (App) RuntimeEnvironment.getApplication();
        App.runLoadAdList(app);
        // The picker is opened only once CategoryManager holds categories, which the test waits
        // for after runLoadAdList.
        Screens.until(() -> !CategoryManager.getInstance().getCategories().isEmpty());
        WatermarkItemBean used = new WatermarkItemBean();
        used.id = 1002;
        used.status = 1;
        WatermarkNewBean usedSettings = new WatermarkNewBean();
        usedSettings.templateId = 1002;
        // Seeds the recent list with id 1002. The search test shows that 物业巡查 carries this id, and
        // it is the single row the recent tab must list.
        WatermarkRecentStore.saveRecent(app, used, usedSettings);

        Host host = new Host();
        new WatermarkPresenter(host.activity, host.view).detachFragment(host.fragment);
        DialogFragment picker = host.sheet("WatermarkSelectFragment");

        RecyclerView all = tab(picker, 0);
        // equals on the lists checks count and order, so an extra or reordered row keeps the wait
        // going.
        Screens.until(() -> names(all).equals(Arrays.asList("工程考勤")));
        RecyclerView recent = tab(picker, 1);
        Screens.until(() -> names(recent).equals(Arrays.asList("物业巡查")));
        RecyclerView mine = tab(picker, 2);
        Screens.until(() -> names(mine).equals(Arrays.asList("工程考勤", "安保执勤")));

        // The second attached row of the mine tab is 安保执勤, which the checks below expect to carry
        // template id 1003.
        mine.getChildAt(1).performClick();
        ViewGroup preview = picker.getView().findViewById(R.id.My);
        Screens.until(() -> preview.getChildCount() == 1);

        picker.getView().findViewById(R.id.K5).performClick();
        assertEquals(1, ((ViewGroup) host.watermark()).getChildCount());
        WatermarkNewBean chosen = host.view.getWatermarkNewBean();
        assertEquals(1003, chosen.templateId);
        List<String> values = new ArrayList<>();
        for (MarkItemBean item : chosen.items) values.add(item.title + "=" + item.content);
        // String concatenation turns a null content into "null". So 时间=null and 地点=null mean those
        // items carry no content, while 执勤岗位 holds 东门岗.
        assertEquals(Arrays.asList("执勤岗位=东门岗", "时间=null", "地点=null"), values);
        assertEquals(1003, host.view.getTemplate().meta.id);
    }
}
