package app.core.tool.bean;

import com.velretra.tool.widget.edit.YishanPhotoEditView;

/**
 * A text sticker style of note_template.json: the style and its name in the list.
 */
public class NoteTemplate {
    /**
     * The style a sticker gets; title is only its label in the list.
     */
    public YishanPhotoEditView.TextStyle mode;
    public String title;

    public YishanPhotoEditView.TextStyle getMode() {
        return mode;
    }
}
