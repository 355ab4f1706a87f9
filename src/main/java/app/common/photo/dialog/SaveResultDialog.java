package app.common.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.velretra.tool.R;

/**
 * Shows the image that was just saved.
 */
public class SaveResultDialog extends AlertDialog {

    public SaveResultDialog(Context context, Uri uri) {
        super(context);
        ImageView preview = new ImageView(context);
        preview.setAdjustViewBounds(true);
        preview.setImageURI(uri);
        setView(preview);
        setTitle(R.string.puzzle_saved);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
