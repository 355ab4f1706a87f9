/*
 * Requests the announcement and, on success with data, passes it to the page; on failure the
 * backend's message shows as a toast.
 */
package app.core.tool.presenter;

import app.base.presenter.TitlePresenter;
import app.core.tool.bean.AnnouncementBean;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.request.AnnouncementRequest;
import app.watermark.view.WatermarkEditorView;

/** The about page: fetches the announcement and has the page show it. */
public class AboutPresenter extends TitlePresenter<WatermarkEditorView> {
    public void loadAnnouncement() {
        AnnouncementRequest request = new AnnouncementRequest();
        request.setCallback(new ResponseCallback<AnnouncementBean>() {
            @Override
            public void onSuccess(ResponseResult<AnnouncementBean> result) {
                // A successful reply with no data shows nothing and no toast.
                if (result.data != null) {
                    model.showTemplate(result.data);
                }
            }

            @Override
            public void onFailure(ResponseResult<AnnouncementBean> result) {
                // The toast is shown by the presenter, so the page needs no error state.
                showToast(result.msg);
            }
        });
        request.execute();
    }
}
