/*
 * Shows one branch on a map from the coordinates, name and address passed in the intent, with the
 * user's position as a second marker when known. The activity is its own map callback, so
 * refreshMapData at the end of setup draws the markers that onInitMarkerDatas builds. The
 * navigation title button passes the same coordinates and shop name to MapUtils.startNavigation.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationHolder;
import cn.briletia.coupon.R;
import cn.briletia.coupon.adapter.AMapInfoWindowAdapter;
import cn.briletia.map.model.MapModels;
import cn.briletia.map.util.BriletiaMap;
import cn.briletia.map.util.MapUtils;
import cn.briletia.map.widget.AMapView;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个地图查看
 */
public class ShopLoactionMapActivity extends BaseMapActivity implements BriletiaMap.MapCallbacks {

    /**
     * Extra keys filled by ShopListActivity when a branch row is tapped.
     */
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_LNG = "extra_lng";
    public static final String EXTRA_SHOP_NAME = "extra_shop_name";
    public static final String EXTRA_SHOP_ADDRESS = "extra_shop_address";

    private double mLat;
    private double mLng;
    private String mShopName;
    private String mShopAddress;

    @Override
    protected int getLayout() {
        return R.layout.activity_shop_map;
    }

    @Override
    public int initCenterType() {
        return 1;
    }

    @Override
    public int initZoomType() {
        return 8;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initElement();
        setTitle("分店地图");
        addTitleButton(R.id.navigation, R.drawable.ic_navigation);
    }

    private void initElement() {
        // A missing coordinate reads as 0, and onInitMarkerDatas treats 0,0 as no position.
        mLat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
        mLng = getIntent().getDoubleExtra(EXTRA_LNG, 0);
        mShopName = getIntent().getStringExtra(EXTRA_SHOP_NAME);
        mShopAddress = getIntent().getStringExtra(EXTRA_SHOP_ADDRESS);
        mMapView = (AMapView) findViewById(R.id.view_map);
        mMapView.setCallback(this);
        mMapView.setCalculateZoomLevelIgnoreLoc(true);
        mMapView.setTrafficEnabled(false);
        mMapView.setInfoWindowAdapter(new AMapInfoWindowAdapter(this, mMapView));
        // Called last, so the callback and the info window adapter are in place before markers
        // load.
        mMapView.refreshMapData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation:
                // Uses the intent's coordinates as given, even 0,0 when none were passed.
                MapUtils.startNavigation(this, mLat, mLng, mShopName);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public List<MapModels.MarkerModel> onInitMarkerDatas() {
        List<MapModels.MarkerModel> list = null;
        // Only the pair 0,0 counts as missing: a shop at latitude 0 and longitude 30 still gets
        // markers. Without a position, null is returned rather than an empty list.
        if (mLat != 0 || mLng != 0) {
            list = new ArrayList<MapModels.MarkerModel>();
            // The shop marker is added first, titled with the shop name and holding the address as
            // its content.
            MapModels.MarkerModel marker = new MapModels.MarkerModel(mLat, mLng, R.drawable.ic_mark);
            marker.setTitle(mShopName);
            marker.setContent(mShopAddress);
            list.add(marker);
            // The user's marker is added only when the branch has a position and a current
            // location exists.
            MapModels.MarkerModel myLocationMarker = MapUtils.getMyLocationMarker(this, R.drawable.ic_locate, getCurLoc());
            if (myLocationMarker != null) {
                myLocationMarker.setTitle("您所在的位置");
                list.add(myLocationMarker);
            }
        }

        return list;
    }

    @Override
    public boolean showLoactionIcon() {
        return false;
    }

    @Override
    public LatLng getCurLoc() {
        LatLng l = null;
        cn.briletia.common.location.Location loc = LocationHolder.getSingleton(this).getLatestLocation();
        // Any non-null latest fix is used, without a validity check.
        if (loc != null) {
            l = new LatLng(loc.getLatitude(), loc.getLongitude());
        }
        return l;
    }

    @Override
    public void onMapViewCreated() {
    }
}
