package com.velretra.tool.app;

import android.os.Bundle;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.R;
import com.velretra.tool.fragment.HomeFragment;

import app.collage.CategoryManager;
import app.common.util.DialogManager;
import app.core.base.launcher.ActivityLauncher;
import app.ui.dialog.ConfirmDialog;

/**
 * The app's start: the home camera screen, without title, on the generic host. At first start it
 * asks for consent to the privacy terms: accepting stores it and starts the SDKs, declining leaves.
 */
public class HomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras go on the intent before super.onCreate, so they are already there while the
        // base activity sets up.
        getIntent().putExtra(ActivityLauncher.FRAGMENT, HomeFragment.class.getName()).putExtra("has_title", false);
        super.onCreate(savedInstanceState);
        // The dialog comes only while the flag is unset. Declining closes this screen; accepting
        // stores the flag so the dialog does not come again.
        if (!CategoryManager.getInstance().isPrivacyAccepted()) {
            ConfirmDialog consent = new ConfirmDialog(this);
            consent.setTitle(R.string.privacy_title);
            consent.setMessageTextById(R.string.privacy_message);
            consent.setCancelTextById(R.string.privacy_decline);
            consent.setSureTextById(R.string.privacy_accept);
            consent.setCancelListener(v -> finish());
            consent.setSureListener(v -> CategoryManager.getInstance().setPrivacyAccepted(true));
            DialogManager.getInstance().addDialog(this, consent);
        }
    }
}
