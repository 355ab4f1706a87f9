package app.core.base.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.velretra.base.activity.BaseActivity;

/**
 * Opens a screen: the host activity that the intent names (BaseActivity when it names none) shows
 * the given fragment, with the intent's extras as the fragment's arguments.
 */
public class ActivityLauncher {

    /** Extra that names the fragment class to show. */
    public static final String FRAGMENT = "fragment_class";
    /** Extra that carries a callback binder to the opened screen. */
    public static final String ACTION = "action";

    public static void startActivity(Context context, Class<? extends Fragment> fragment, Intent intent) {
        prepare(context, fragment, intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Fragment> fragment, Intent intent, int requestCode) {
        activity.startActivityForResult(prepare(activity, fragment, intent), requestCode);
    }

    /** The opened screen finds the callback in its arguments under ACTION. */
    public static void attachAction(Intent intent, IBinder callback) {
        Bundle bundle = new Bundle();
        bundle.putBinder(ACTION, callback);
        intent.putExtras(bundle);
    }

    private static Intent prepare(Context context, Class<? extends Fragment> fragment, Intent intent) {
        if (intent.getComponent() == null) {
            intent.setClass(context, BaseActivity.class);
        }
        return intent.putExtra(FRAGMENT, fragment.getName());
    }
}
