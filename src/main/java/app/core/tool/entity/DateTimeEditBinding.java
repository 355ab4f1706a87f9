/*
 * Holds the date-time dialog's format list, which bind looks up in the given view by id.
 */
package app.core.tool.entity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;

/** The views of the date-time edit dialog. */
public class DateTimeEditBinding {
    public final RecyclerView formatList;

    private DateTimeEditBinding(View view) {
        formatList = view.findViewById(R.id.date_format_list);
    }

    public static DateTimeEditBinding bind(View view) {
        return new DateTimeEditBinding(view);
    }
}
