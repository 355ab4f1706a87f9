/*
 * Drives dialogs through the shared DialogManager on one hosted screen: showing, clicking,
 * finding, dismissing by class and closing on destroy. Clicks are recorded in order, so the final
 * list proves that each listener ran once. Some dialogs are added directly and one is enqueued. A
 * dismiss by class must leave dialogs of other classes showing.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velretra.base.R;
import com.velretra.base.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.common.util.DialogManager;
import app.core.base.launcher.ActivityLauncher;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void dialogsShowReachTheirListenersAndCloseWithTheirScreen() {
        // setup runs the activity through create, start and resume while it hosts a bare Fragment,
        // so the dialogs have a live window.
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra(ActivityLauncher.FRAGMENT, Fragment.class.getName())).setup();
        Activity screen = host.get();
        DialogManager manager = DialogManager.getInstance();
        List<String> clicks = new ArrayList<>();

        ConfirmDialog confirm = new ConfirmDialog(screen);
        confirm.setMessageText("Delete the photo?");
        confirm.setSureListener(v -> clicks.add("sure"));
        manager.addDialog(screen, confirm);
        assertTrue(confirm.isShowing());
        assertEquals("Delete the photo?", ((TextView) confirm.findViewById(R.id.f)).getText().toString());
        // The click must close the dialog and drop it from the manager, so findDialog then gives
        // null.
        confirm.findViewById(R.id.j).performClick();
        assertFalse(confirm.isShowing());
        assertNull(manager.findDialog(screen, ConfirmDialog.class));

        ConfirmDialog second = new ConfirmDialog(screen);
        second.setCancelListener(v -> clicks.add("cancel"));
        manager.addDialog(screen, second);
        second.findViewById(R.id.c).performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("sure", "cancel"), clicks);

        SimpleMessageDialog message = new SimpleMessageDialog(screen);
        message.setMessage("Saving");
        // The message is enqueued without a screen, yet findDialog must still return it for this
        // screen after the confirm dialog joins.
        manager.enqueueDialog(message);
        ConfirmDialog third = new ConfirmDialog(screen);
        manager.addDialog(screen, third);
        assertSame(message, manager.findDialog(screen, SimpleMessageDialog.class));
        assertEquals("Saving", ((TextView) message.findViewById(R.id.d)).getText().toString());
        // Dismissing by class closes only the message; the confirm dialog, of another class, stays
        // up.
        manager.dismissByClass(screen, SimpleMessageDialog.class);
        assertFalse(message.isShowing());
        assertTrue(third.isShowing());
        manager.addDialog(screen, new SimpleMessageDialog(screen));
        // Destroying the screen must close both the confirm dialog and the just-added message
        // dialog, and must clear them from the manager.
        host.destroy();
        assertFalse(third.isShowing());
        assertNull(manager.findDialog(screen, SimpleMessageDialog.class));
    }
}
