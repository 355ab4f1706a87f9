package com.velretra.tool.app;

import android.os.Bundle;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.fragment.watermark.WatermarkSearchFragment;

import app.core.base.launcher.ActivityLauncher;

/**
 * The template search screen (WatermarkSearchFragment); it answers REQUEST_CODE with the chosen
 * template under "data".
 */
public class WatermarkSearchActivity extends BaseActivity {
    /**
     * Callers pass this and match it in onActivityResult; it differs from the pickers' 1024 and
     * 1025.
     */
    public static final int REQUEST_CODE = 1026;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the fragment name is on the intent while the base activity
        // sets up.
        getIntent().putExtra(ActivityLauncher.FRAGMENT, WatermarkSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
