/*
 * Shows a map and a list of nearby places so the user can pick a location. On init the map moves
 * to the saved location and draws a marker inside a 500-radius circle; the locate button asks for
 * a fresh fix, redraws and reloads the list. A search keyword is handed to the presenter and the
 * list is cleared and reloaded. Tapping a row saves it only if it lies within 500, then closes the
 * page. start opens the page only once fine-location permission is held.
 */
package com.velretra.tool.fragment.address;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.RecycleFragment;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.adapter.address.AddressAdapter;
import com.velretra.tool.fragment.PermissionFragment;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import app.base.bean.LocationItem;
import app.core.base.launcher.ActivityLauncher;
import app.collage.AppSettings;
import app.tool.presenter.address.AddressPresenter;
import app.image.watermark.ToastHelper;
import app.tool.view.address.AddressView;
import d.h.a.k0;

/**
 * Map page backed by a recycler list whose rows are LocationItem; the presenter supplies the data
 * and the adapter reports clicks back here.
 */
public class AddressFragment extends RecycleFragment<AddressPresenter, LocationItem> implements AddressView {

    /**
     * Stays null when the embedded map fragment is not found, so every map call goes through
     * isMapUnavailable first.
     */
    private TencentMap map;
    private View clearView;
    private EditText searchInput;

    @Override
    public int getContentViewId() {
        return R.id.n5;
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.n5;
    }

    @Override
    public void initData() {
        super.initData();

        // With no saved location the camera is left where the map starts and nothing is drawn.
        final LocationItem locationItem = AppSettings.getInstance().getLocation(true);
        if (locationItem != null) {
            animateToLocation(new LatLng(locationItem.latitude, locationItem.longitude));
        }
    }

    @Override
    public void initView(LayoutInflater inflater, View root) {
        super.initView(inflater, root);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The map is nested in this fragment's layout, so it is looked up in the child fragment
        // manager rather than the activity's.
        SupportMapFragment supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.i5);
        if (supportMapFragment != null) {
            this.map = supportMapFragment.getMap();
        }
        // Zero divider sizes make list rows sit flush against each other.
        listView.setDividerHeight(0.0f);
        listView.setDividerWidth(0.0f);

        root.findViewById(R.id.k5).setOnClickListener(view -> AddressFragment.this.onCloseClick(view));
        searchInput = root.findViewById(R.id.o5);
        clearView = root.findViewById(R.id.l5);
        root.findViewById(R.id.h5).setOnClickListener(view -> AddressFragment.this.onBackClick(view));
        root.findViewById(R.id.p5).setOnClickListener(view -> AddressFragment.this.onLocateClick(view));
        TextView textView = root.findViewById(R.id.m5);
        // The 500 formatted into this label matches the circle radius in animateToLocation and the
        // distance limit in onItemClick.
        textView.setText(activity.getString(R.string.Y2, 500));

        initListeners();
    }

    /**
     * Animates the camera to the point, and only when the animation finishes adds a marker, the
     * 500-radius circle and a zoom-14 view; a cancelled animation draws nothing.
     */
    private void animateToLocation(final LatLng latLng) {
        if (latLng == null || isMapUnavailable()) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng), new TencentMap.CancelableCallback() {
            @Override
            public void onFinish() {

                // Hue 0.0 selects the red default marker.
                map.addMarker(new MarkerOptions(latLng).icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(500)
                        .fillColor(Color.argb(40, 0, 120, 255))
                        .strokeColor(Color.argb(200, 0, 120, 255))
                        .strokeWidth(2f)
                        .visible(true);
                map.addCircle(circleOptions);
                // After drawing, the camera snaps to zoom 14 without animating, centred on the
                // same point.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private boolean isMapUnavailable() {
        // A map the SDK has already destroyed is treated the same as a missing one.
        return map == null || map.isDestroyed();
    }

    private void initListeners() {
        clearView.setOnClickListener(view -> onClearClick(view));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key runs a search; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    applySearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text, so it hides again
                // once the text is erased.
                if (searchInput.getText().toString().length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "AddressFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.G0;
    }

    private void onClearClick(View view) {
        // Hides the button at once; setText("") also fires afterTextChanged, which hides it again.
        view.setVisibility(View.GONE);
        searchInput.setText("");
    }

    private void onCloseClick(View view) {
        closePage();
    }

    private void onBackClick(View view) {
        closePage();
    }

    private void onLocateClick(View view) {
        requestLocation();
    }

    private void applySearch() {
        hideKeyboard();
        String keyword = searchInput.getText().toString().trim();
        // Nothing is reloaded before the adapter exists or when the trimmed text equals the
        // current keyword, e.g. searching "cafe " after "cafe".
        if (adapter == null || TextUtils.equals(keyword, presenter.getKeyword())) {
            return;
        }

        presenter.setKeyword(keyword);
        // Old results are dropped and the list redrawn empty before loading, so results for two
        // keywords never mix.
        dataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadData();
    }

    public static void start(Context context) {
        // With permission, the page is opened in a host activity without a title bar; without it,
        // a permission prompt with notice text appears and a grant only starts location updates,
        // so the page must be opened again.
        final String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        if (k0.m(context, permission)) {
            Intent intent = new Intent();
            intent.setClass(context, BaseActivity.class);
            intent.putExtra("has_title", false);
            ActivityLauncher.startActivity(context, AddressFragment.class, intent);
        } else {
            PermissionFragment.requestSingleWithNotice(context, permission, true, context.getString(R.string.l4),
                    context.getString(R.string.k4), () -> AppSettings.getInstance().startLocation(), null);
        }
    }

    @Override
    public void onLocationAction(LocationItem data) {
        // The adapter calls this through the AddressView it was given in createAdapter; the
        // presenter does the handling.
        presenter.handleLocation(data);
    }

    @Override
    public void onItemClick(View itemView, int position, LocationItem data) {
        // A null row closes the page without changing the saved location.
        if (data != null) {
            // Only locations within the 500 radius can be picked
            if (data.distance > 500) {
                // A distance of exactly 500 is still accepted; anything above shows the toast and
                // the page stays open.
                ToastHelper.getInstance().show(activity, activity.getString(R.string.F3));
                return;
            }
            // The chosen row becomes the saved location read by getLocation on the next initData.
            AppSettings.getInstance().setLocation(data);
        }
        closePage();
    }

    @Override
    public CharSequence getEmptyText() {
        return BaseApplication.appContext.getString(R.string.X2);
    }

    private void requestLocation() {
        // A single listener per tap: a non-zero error or a null fix is ignored, otherwise the map
        // recentres on the fix and the list reloads.
        final TencentLocationListener tencentLocationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                if (error != 0 || tencentLocation == null) {
                    return;
                }
                LatLng latLng = new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                animateToLocation(latLng);
                // Reloads the list so its rows match the fresh position.
                loadData();
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
        AppSettings.getInstance().requestLocation(tencentLocationListener);
    }

    @Override
    public BaseViewAdapter<LocationItem> createAdapter() {
        // The fragment is both the click listener and the AddressView, so row clicks reach
        // onItemClick and row actions reach onLocationAction.
        AddressAdapter addressAdapter = new AddressAdapter();
        addressAdapter.setItemClickListener(this);
        addressAdapter.setAddressView(this);
        return addressAdapter;
    }

}
