package com.velretra.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velretra.base.fragment.BaseFragment;

import app.common.util.DialogManager;
import app.core.base.launcher.ActivityLauncher;

/**
 * The generic host: shows the fragment that the intent names, with the intent's extras as its
 * arguments, and hands it back-presses and the results of the screens it opens. The screen's
 * dialogs close with it.
 */
public class BaseActivity extends AppCompatActivity {

    public Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment into content.
        // Adding another would stack a second copy.
        fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            return;
        }
        fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), getIntent().getStringExtra(ActivityLauncher.FRAGMENT));
        Bundle extras = getIntent().getExtras();
        // A copy, so edits to the arguments leave the intent's extras untouched.
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // commitNow attaches the fragment before onCreate returns, so the later callbacks find it
        // added.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests that the fragment made itself come back to it through the fragment manager.
        if ((requestCode >> 16) == 0 && fragment != null) {
            // Requests the activity started itself, such as code 5, have zero upper 16 bits, so no
            // result reaches the fragment twice.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // True from the fragment stops the default back press, which would finish the activity.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Done before super.onDestroy, so no dialog outlives this activity's window.
        DialogManager.getInstance().dismissAll(this);
        super.onDestroy();
    }
}
