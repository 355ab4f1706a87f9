package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Stand-in for the Tencent map SDK's map fragment: a plain light-green area holding a TencentMap. */
public class SupportMapFragment extends Fragment {
    private final TencentMap map = new TencentMap();

    public TencentMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Plain coloured view here, where the real SDK fragment draws map tiles.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(220, 236, 214));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map.destroyed = true;
    }
}
