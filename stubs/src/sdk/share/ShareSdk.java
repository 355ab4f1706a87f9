package sdk.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/** Stand-in for the WeChat share SDK: hands the link to Android's share sheet. */
public class ShareSdk {
    public static void shareWebPage(Context context, String url, String title, String description, Bitmap thumb) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
