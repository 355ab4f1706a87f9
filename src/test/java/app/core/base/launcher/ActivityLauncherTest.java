/*
 * Robolectric test of ActivityLauncher opening fragments inside BaseActivity. A screen started
 * with only a title extra gets no action bar. One started for a result with has_title shows the
 * title in its action bar. The picker's result then reaches the caller fragment's
 * onActivityResult.
 */
package app.core.base.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.fragment.TitleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.presenter.TitlePresenter;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    public static class CallerFragment extends TitleFragment<TitlePresenter> {
        Intent result;

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Keeps data only for request code 7 with RESULT_OK, so the final check passes only
            // when both match.
            result = requestCode == 7 && resultCode == Activity.RESULT_OK ? data : null;
        }
    }

    public static class PickerFragment extends TitleFragment<TitlePresenter> {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void screenOpensWithTitleAndHandsResultBack() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLauncher.startActivity(app, CallerFragment.class, new Intent().putExtra("f_title", "Caller"));
        // The launcher only records the start; Robolectric builds the activity from that intent so
        // its fragment exists.
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CallerFragment callerFragment = (CallerFragment) caller.fragment;
        // Without has_title no action bar is made, even though f_title is set.
        assertNull(callerFragment.actionBar);

        Intent intent = new Intent().putExtra("has_title", true).putExtra("f_title", "Pick a folder");
        ActivityLauncher.startActivityForResult(caller, PickerFragment.class, intent, 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, started).setup().get();
        PickerFragment pickerFragment = (PickerFragment) picker.fragment;
        assertEquals("Pick a folder", pickerFragment.actionBar.getTitle().toString());

        picker.setResult(Activity.RESULT_OK, new Intent().putExtra("path", "DCIM/Camera"));
        pickerFragment.finish();
        // Robolectric does not pass results between activities itself, so the picker's recorded
        // code and intent are delivered to the caller, matched to the started intent.
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("DCIM/Camera", callerFragment.result.getStringExtra("path"));
    }
}
