package app.tool.view.address;

import app.base.bean.LocationItem;
import app.common.mvp.IListModel;

/** The place picker: a list of places near the current location. */
public interface AddressView extends IListModel<LocationItem> {
    /** The action button of a place's row was pressed. */
    void onLocationAction(LocationItem data);
}
