package app.watermark.view;

import android.net.Uri;

import com.velretra.tool.bean.watermark.WatermarkNewBean;

import app.common.util.UserManager.UserInfoListener;
import app.watermark.render.PackEntry;
import app.common.mvp.IBaseModel;
import app.core.tool.bean.AnnouncementBean;
import app.bean.CameraScreenTypes;
import lib.core.tool.entity.TimeInfo;
import app.main.tool.model.event.CameraStateEvent;

/**
 * Implementations receive both editor display callbacks and user info updates through the
 * inherited UserInfoListener.
 */
public interface WatermarkEditorCallbacks extends IBaseModel, UserInfoListener {

    /**
     * 展示底部样式卡片数据。
     *
     * @param pack     当前水印包
     * @param canceled 状态标记
     */
    void showItemState(AnnouncementBean pack, boolean canceled);
    /**
     * Shows the detail for the given watermark pack, alongside showItemState.
     */
    void showDetail(AnnouncementBean pack);

    /**
     * 展示素材信息。
     *
     * @param timeInfo 时间与模板信息
     */
    void showMaterial(TimeInfo timeInfo);

    /**
     * 展示保存后的水印资源。
     *
     * @param pack      水印包
     * @param newBean   新建水印配置
     */
    void showSavedWatermark(PackEntry pack, WatermarkNewBean newBean);

    /**
     * 设置媒体总时长。
     *
     * @param duration 时长ms
     */
    void setDuration(long duration);

    /**
     * 播放时间更新。
     *
     * @param time 播放位置
     */
    void onTimeUpdate(long time);

    /**
     * 展示预览覆盖层。
     *
     * @param event 覆盖层事件
     */
    void showOverlay(CameraStateEvent event);

    /** 新增支付选项。 */
    void addPayOption(CameraScreenTypes.PayOption option);

    /**
     * 设置数量。
     *
     * @param count 数量
     */
    void setCount(int count);

    /**
     * 图片从相册返回。
     *
     * @param uri 图片 Uri
     */
    void onImagePicked(Uri uri);

    /**
     * Video counterpart of onImagePicked, receiving the Uri of the video returned from the album.
     */
    void onVideoPicked(Uri uri);
}
