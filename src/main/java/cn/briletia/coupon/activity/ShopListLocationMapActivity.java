/*
 * Shows every branch of one coupon on a map, using only the branch list that CouponDataManager has
 * cached for the coupon id; no query is made here. The activity registers itself as the map view's
 * callback, through which the map obtains markers from onInitMarkerDatas and the user's position
 * from getCurLoc. Tapping a marker opens its info window only when the marker's model is
 * clickable. The refresh title button clears the map and requests its data again.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationHolder;
import cn.briletia.coupon.R;
import cn.briletia.coupon.adapter.AMapInfoWindowAdapter;
import cn.briletia.coupon.manager.CouponDataManager;
import cn.briletia.coupon.model.SubShopList;
import cn.briletia.map.model.MapModels;
import cn.briletia.map.util.BriletiaMap;
import cn.briletia.map.util.MapUtils;
import cn.briletia.map.widget.AMapView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个通兑券分店列表地图样式
 */
public class ShopListLocationMapActivity extends BaseMapActivity implements BriletiaMap.MapCallbacks, AMap.OnMarkerClickListener {

    /**
     * Intent key for the coupon id whose cached branches are plotted; ShopListActivity passes it.
     */
    public static final String EXTRA_COUPON_ID = "extra_coupon_id";

    private CouponDataManager mCouponDataManager;

    private String mCouponId;

    @Override
    protected int getLayout() {
        return R.layout.activity_shoplist_map;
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
        addTitleButton(R.id.refresh, R.drawable.ic_refresh);
    }


    private void initElement() {

        mCouponDataManager = CouponDataManager.getIns(this);
        mCouponId = getIntent().getStringExtra(EXTRA_COUPON_ID);

        // mMapView is inherited from the base map activity; it is fully configured before
        // refreshMapData, so the first load already uses this activity's callbacks, info window
        // adapter and marker listener.
        mMapView = (AMapView) findViewById(R.id.view_map);
        mMapView.setCallback(this);
        mMapView.setInfoWindowAdapter(new AMapInfoWindowAdapter(this, mMapView));
        mMapView.setCalculateZoomLevelIgnoreLoc(true);
        mMapView.setTrafficEnabled(false);
        mMapView.getMap().setOnMarkerClickListener(this);
        mMapView.refreshMapData(true);

    }

    /**
     * The first entry is the user's own position marker, when there is a position. After it come
     * the branches cached for this coupon.
     */
    @Override
    public List<MapModels.MarkerModel> onInitMarkerDatas() {
        // May be null when nothing has been cached for this coupon, leaving at most the user's
        // marker.
        SubShopList subShopList = mCouponDataManager.getSubShopListByCouponId(mCouponId);
        List<MapModels.MarkerModel> list = new ArrayList<MapModels.MarkerModel>();
        MapModels.MarkerModel myLocationMarker = MapUtils.getMyLocationMarker(this, R.drawable.ic_locate, getCurLoc());
        // A null result adds no self marker.
        if (myLocationMarker != null) {
            list.add(myLocationMarker);
        }
        if (subShopList != null) {
            for (SubShopList.SubShop subShop : subShopList) {
                // Each branch uses its own coordinates with the shop icon and carries its name and
                // address.
                MapModels.MarkerModel marker = new MapModels.MarkerModel(
                        subShop.getSubshop_latitude(),
                        subShop.getSubshop_longitude(),
                        R.drawable.ic_mark,
                        null,
                        null,
                        null,
                        subShop
                        .getSubshop_name(),
                        subShop.getSubshop_addr(),

                        true, false, false, null);
                list.add(marker);
            }
        }
        return list;
    }

    @Override
    public boolean showLoactionIcon() {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers with no registered model, or whose model is not clickable, get no info window.
        MapModels.MarkerModel model = mMapView.getMarkerModel(marker.getId());
        if (model != null && model.mClickable) {
            marker.showInfoWindow();
        }
        // Returning true tells AMap the click is handled, so its default marker-click behaviour
        // never runs.
        return true;
    }

    @Override
    public LatLng getCurLoc() {
        LatLng l = null;
        // Any non-null latest fix is used, without checking whether it is valid.
        cn.briletia.common.location.Location loc = LocationHolder.getSingleton(this).getLatestLocation();
        if(loc != null){
            l = new LatLng(loc.getLatitude(),loc.getLongitude());
        }
        return l;
    }

    @Override
    public void onMapViewCreated() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                // Clears the current markers before requesting the map data again, which reads the
                // cache once more.
                mMapView.clearMap();
                mMapView.refreshMapData(true);
                break;
            default:
                super.onClick(v);
        }
    }
}
