package app.tool.presenter.address;

import com.tencent.lbssearch.TencentSearch;

import java.util.ArrayList;
import java.util.List;

import app.base.bean.LocationItem;
import app.base.presenter.PagingPresenter;
import app.collage.AppSettings;
import app.net.model.ResponseResult;
import app.tool.view.address.AddressView;

/**
 * Lists the places near the current location whose name or address holds the keyword, nearest
 * first, each with its distance from the current location.
 */
public class AddressPresenter extends PagingPresenter<AddressView, LocationItem> {
    /** Places up to this many metres away are listed; only those within 500 can be picked. */
    private static final int SEARCH_RADIUS = 1000;
    /**
     * Read only by refresh2, so a new keyword shows only after the next refresh.
     */
    private String keyword = "";

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public boolean canLoadMore() {
        // One search returns every place, so there is never a second page.
        return false;
    }

    @Override
    public void refresh2() {
        super.refresh2();
        List<LocationItem> places = new ArrayList<>();
        // Without a fix there is nothing to search around, and the list stays empty.
        LocationItem current = AppSettings.getInstance().getLocation(true);
        if (current != null) {
            try {
                for (TencentSearch.Poi poi : new TencentSearch(activity).searchNearby(current.latitude,
                        current.longitude, keyword, SEARCH_RADIUS)) {
                    LocationItem item = new LocationItem();
                    item.title = poi.title;
                    item.address = poi.address;
                    item.latitude = poi.latitude;
                    item.longitude = poi.longitude;
                    item.distance = poi.distance;
                    places.add(item);
                }
            } catch (Exception e) {
                // A failed search is only logged. The view still gets the places added before the
                // failure.
                e.printStackTrace();
            }
        }
        // A result is always sent. It is empty when there is no fix or no match, so the list never
        // waits forever.
        singleCallback.onSuccess(new ResponseResult.ResponseBuilder<>().withList(places).build());
    }

    /** A row's action: shows the place's whole address, which its row may cut short. */
    public void handleLocation(LocationItem data) {
        // The address comes first, then the title.
        model.showToast(data.address + " " + data.title);
    }
}
