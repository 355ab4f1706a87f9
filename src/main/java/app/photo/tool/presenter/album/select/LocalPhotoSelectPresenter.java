package app.photo.tool.presenter.album.select;

/**
 * The picker that hands photos back to its caller: one photo unless "max_select_count" says more,
 * loaded as soon as the screen is up.
 */
public class LocalPhotoSelectPresenter extends PhotoSelectPresenter {

    @Override
    public int getDefaultMaxSelectCount() {
        // Used only when the arguments lack "max_select_count"; one means a new pick replaces the
        // old.
        return 1;
    }

    @Override
    public void onStart2() {
        super.onStart2();
        // After super, so the base start runs before the first load.
        startRefresh();
    }
}
