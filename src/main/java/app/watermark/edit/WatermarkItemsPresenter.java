/*
 * Holds the editable item list of one watermark template and keeps it in step with the view and
 * with EventBus events. restoreState rebuilds the list from the saved items, merges in the
 * template's values and drops custom items the template does not allow. Map, location and weather
 * events then overwrite the content of a matching item and redraw only that row. Events arrive
 * only between onStart2, which registers, and removeCallbacks, which unregisters.
 */
package app.watermark.edit;

import android.os.Bundle;
import android.text.TextUtils;

import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.TemplateAbilityBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.main.base.model.LocationEvent;
import com.velretra.base.bean.WeatherBean;
import app.base.presenter.TitlePresenter;
import app.watermark.model.WatermarkBounds;
import app.main.tool.model.event.MapUrlEvent;
import app.image.watermark.JsonUtils;
import app.main.tool.view.watermark.WatermarkEditView;

import java.util.ArrayList;
import java.util.List;

public class WatermarkItemsPresenter extends TitlePresenter<WatermarkEditView> {
    public static final String TEMPLATE_ITEMS_KEY = "template_items";
    /**
     * getMarkItems returns this same list object, so callers see and can change it directly.
     */
    private final List<MarkItemBean> markItems = new ArrayList<>();
    private int templateId = -1;
    private WatermarkNewBean templateBean;
    private WatermarkBounds layoutParams;
    private String titleText;

    /**
     * A custom item has the id "0" and an item node tagged CustomItemLayout. Any null along that
     * chain means the item is not one.
     */
    private boolean isCustomItem(MarkItemBean item) {
        return item != null && item.itemSpec != null && item.itemSpec.itemNode != null
                && "0".equals(item.id)
                && "CustomItemLayout".equals(item.itemSpec.itemNode.tagName);
    }

    private int findCustomItemIndex() {
        for (int i = 0; i < markItems.size(); i++) {
            if (isCustomItem(markItems.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first custom item, or the list size when there is none. Inserted
     * items therefore land just before the custom item, or at the end.
     */
    private int findInsertIndex() {
        int customIndex = findCustomItemIndex();
        return customIndex >= 0 ? customIndex : markItems.size();
    }

    @Override
    public void onStart2() {
        super.onStart2();
        EventBus.getDefault().register(this);
    }

    @Override
    public void removeCallbacks() {
        super.removeCallbacks();
        EventBus.getDefault().unregister(this);
    }

    public void addItem(MarkItemBean bean) {
        if (bean == null) {
            return;
        }
        int pos = findInsertIndex();
        markItems.add(pos, bean);
        if (model != null) {
            model.refresh();
        }
    }

    public int getAutoTicker() {
        return templateBean.autoTicker;
    }

    public List<MarkItemBean> getMarkItems() {
        return markItems;
    }

    public int getTemplateId() {
        return templateId;
    }

    public WatermarkNewBean getTemplate() {
        return templateBean;
    }

    public WatermarkBounds getLayoutParams() {
        return layoutParams;
    }

    /**
     * Updates the first item whose id matches and returns its index. It returns -1 for an empty id
     * or when nothing matches.
     */
    public int updateItemContent(String id, String content) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        for (int i = 0; i < markItems.size(); i++) {
            if (TextUtils.equals(id, markItems.get(i).id)) {
                markItems.get(i).content = content;
                return i;
            }
        }
        return -1;
    }

    public void setItem(int index, MarkItemBean bean) {
        if (index >= 0 && index < markItems.size()) {
            markItems.set(index, bean);
        }
    }

    public void setItemVisibility(int index, boolean visible) {
        if (index < 0 || index >= markItems.size()) {
            return;
        }
        MarkItemBean item = markItems.get(index);
        if (item != null) {
            item.visibility = visible;
        }
    }

    @Subscribe
    public void onMessageEvent(MapUrlEvent event) {
        if (event == null) return;
        // The event id names the item to change, such as the map id that
        // WatermarkTemplatePresenter posts, and the event's url becomes that item's content.
        int index = updateItemContent(event.id, event.url);
        if (index >= 0) {
            model.refreshItem(index);
        }
    }

    @Subscribe
    public void onMessageEvent(LocationEvent event) {
        if (event == null) return;
        // Only the first LOCATION item is updated; any later item of that type keeps its content.
        for (int i = 0; i < markItems.size(); i++) {
            if (TextUtils.equals("LOCATION", markItems.get(i).itemType)) {
                markItems.get(i).content = event.address;
                model.refreshItem(i);
                break;
            }
        }
    }

    @Subscribe
    public void onMessageEvent(WeatherBean event) {
        if (event == null) return;
        for (int i = 0; i < markItems.size(); i++) {
            if (TextUtils.equals("WEATHER", markItems.get(i).itemType)) {
                // The item stores the whole WeatherBean as JSON, not as plain text.
                markItems.get(i).content = JsonUtils.getInstance().toJson(event);
                model.refreshItem(i);
                break;
            }
        }
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        templateBean = savedState.getParcelable("data");
        templateId = templateBean.templateId;
        // The list is cleared so that a repeated restore rebuilds it instead of duplicating items.
        markItems.clear();
        ArrayList<MarkItemBean> list = this.savedState.getParcelableArrayList(TEMPLATE_ITEMS_KEY);
        List<MarkItemBean> items = templateBean.items;
        // Without saved items, the list stays empty and the view is not refreshed, but the bounds
        // below are still set.
        if (list != null) {
            TemplateAbilityBean ability = templateBean == null ? null : templateBean.getTemplateAbility();
            boolean supportCustomItem = ability != null && ability.supportCustomItem;
            for (MarkItemBean item : list) {
                int id = Integer.parseInt(item.id);
                // Custom items are dropped unless the template's ability says it supports them.
                if (!supportCustomItem && isCustomItem(item)) {
                    continue;
                }
                for (MarkItemBean item2 : items) {
                    // Template values are copied only when the saved item already has a title and
                    // the numeric ids match. Every matching template item is applied in turn, so
                    // the last match wins.
                    if (item.title == null || id != Integer.parseInt(item2.id)) {
                        continue;
                    }
                    item.title = item2.title;
                    item.content = item2.content;
                    item.visibility = item2.visibility;
                    item.highlight = item2.highlight;
                    item.backgroundHighlight = item2.backgroundHighlight;
                    item.contentFormat = item2.contentFormat;
                }
                if (item.isTitleLayout()) {
                    // Only the first title-layout item sets the title text.
                    if (titleText == null) {
                        titleText = item.content;
                    }
                }
                // Ids above 10000 are inserted before the custom item, and all others are appended
                // in saved order. For example, saved ids 1, 0 (custom) and 10001 end up ordered 1,
                // 10001, 0.
                if (id > 10000) {
                    int pos2 = findInsertIndex();
                    markItems.add(pos2, item);
                } else {
                    markItems.add(item);
                }
            }
            model.refresh();
            model.setTitleText(titleText);
        }
        layoutParams = new WatermarkBounds();
        layoutParams.x = templateBean.x;
        layoutParams.y = templateBean.y;
        layoutParams.width = templateBean.w;
        layoutParams.height = templateBean.h;
    }
}
