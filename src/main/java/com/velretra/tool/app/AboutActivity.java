/*
 * Starts AboutFragment in the generic host with a title bar. "has_title" turns the bar on and
 * "f_title" gives its text.
 */
package com.velretra.tool.app;

import android.content.Context;
import android.content.Intent;

import com.velretra.tool.fragment.AboutFragment;

import app.core.base.launcher.ActivityLauncher;

/** The about page, shown by the generic host. */
public class AboutActivity {
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.putExtra("has_title", true);
        intent.putExtra("f_title", "关于我们");
        ActivityLauncher.startActivity(context, AboutFragment.class, intent);
    }
}
