/*
 * Opens the about screen against a local backend and checks its two actions. One shows an
 * announcement dialog with the server's title and message. The other starts the page screen with
 * the privacy policy URL and title. The server is stopped at the end.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.activity.TransparentActivity;
import com.velretra.tool.app.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.tool.dialog.WatermarkDialog;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void announcementShowsAndAgreementPagesOpen() throws Exception {
        BackendServer server = Screens.backend();
        Activity home = Robolectric.setupActivity(AppCompatActivity.class);
        AboutActivity.launch(home);
        BaseActivity about = Screens.open(home);

        about.findViewById(R.id.e5).performClick();
        // Waits until the newest dialog is a WatermarkDialog, since it does not appear at the
        // click itself.
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof WatermarkDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("公告", ((TextView) dialog.findViewById(com.velretra.base.R.id.i)).getText().toString());
        assertEquals("水印相机已更新，欢迎使用。", ((TextView) dialog.findViewById(com.velretra.base.R.id.f)).getText().toString());

        about.findViewById(R.id.d5).performClick();
        // The click starts an activity rather than showing a dialog. The next started intent
        // carries the page URL and the title as extras.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("privacy_policy.html"));
        assertEquals("隐私政策", page.getStringExtra("f_title"));
        server.stop();
    }
}
