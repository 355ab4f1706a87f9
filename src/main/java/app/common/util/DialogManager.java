/*
 * Tracks shown dialogs per context so they can be closed together when that context goes away. A
 * single lazily made instance holds a map from context to a list of dialogs: addDialog shows a
 * dialog and records it under its context, findDialog and dismissByClass look it up by exact
 * runtime class, removeDialog drops it from every list, and dismissAll closes a context's dialogs
 * and forgets the context. The map is not synchronized, so calls are expected from one thread.
 */
package app.common.util;

import android.app.Dialog;
import android.content.Context;
import android.util.ArrayMap;

import app.image.watermark.Logger;
import app.ui.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DialogManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile DialogManager instance;

    /**
     * Keyed by the context object itself; a key stays until dismissAll removes it.
     */
    private Map<Object, List<Dialog>> dialogMap = new ArrayMap<>();

    private DialogManager() {
    }

    /**
     * Creates and stores an empty list on first use, so even a lookup leaves an entry for the
     * context.
     */
    private List<Dialog> getDialogs(Context context) {
        List<Dialog> dialogs = dialogMap.get(context);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            dialogMap.put(context, dialogs);
        }

        return dialogs;
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public void enqueueDialog(BaseDialog dialog) {
        addDialog(dialog.getSafeContext(), dialog);
    }


    // 含有context的dialog 处理
    public void addDialog(Context hold, BaseDialog dialog) {
        // A context that ActivityUtils reports unavailable gets no dialog shown or recorded.
        if (ActivityUtils.isUnavailable(hold)) {
            return;
        }
        List<Dialog> dialogs = getDialogs(hold);
        if (!dialogs.contains(dialog)) {
            // What showSelf returns is what gets stored; a dialog already in the list is shown
            // again but not added twice.
            dialogs.add(dialog.showSelf());
        } else {
            dialog.showSelf();
        }
    }

    public void dismissAll(Context context) {
        List<Dialog> dialogs = dialogMap.get(context);
        if (dialogs != null) {
            // Each dismiss is guarded so one failure does not stop the rest from closing. A copy is
            // walked because each dismiss removes its dialog from the list.
            for (Dialog dialog : new ArrayList<>(dialogs)) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // nothing
                }
            }
            dialogs.clear();
        }

        // Runs even when no list existed, so the context is always forgotten afterwards.
        dialogMap.remove(context);
    }

    public void dismissByClass(Context context, Class classz) {
        List<Dialog> dialogs = dialogMap.get(context);

        if (dialogs != null) {
            // A copy is walked because each dismiss removes its dialog from the list.
            Iterator<Dialog> iterator = new ArrayList<>(dialogs).iterator();
            while (iterator.hasNext()) {
                Dialog dialog = iterator.next();
                try {
                    Logger.error(dialog, dialog.getClass(), classz);
                    // Exact class match: a subclass of classz is not matched.
                    if (dialog.getClass().equals(classz)) {
                        dialog.dismiss();
                        iterator.remove();
                    }
                } catch (Exception e) {
                    // nothing
                }
            }
        }
    }

    public <Dlg extends BaseDialog> Dlg findDialog(Context context, Class classz) {
        // Goes through getDialogs, so an unknown context gains an empty entry; returns the first
        // exact class match or null.
        List<Dialog> dialogs = getDialogs(context);
        for (Dialog dialog : dialogs) {
            if (dialog.getClass().equals(classz)) {
                return (Dlg) dialog;
            }
        }
        return null;
    }

    public void removeDialog(BaseDialog dialog) {
        // Scans every context's list because the dialog's own context is not used here.
        for (List<Dialog> dialogs : dialogMap.values()) {
            dialogs.remove(dialog);
        }
    }

}
