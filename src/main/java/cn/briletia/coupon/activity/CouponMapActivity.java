/*
 * Shows one shop or a list of shops on a map, with a marker overlay, a current-location overlay
 * and a popup for tapped markers. onCreate reads the shop extras and wraps a lone shop into a
 * one-item list. initMap then builds the overlays, and centerMap places the view. The title bar's
 * right button opens a route from the current location to the single shop when both are known, and
 * the location listener is attached only between onResume and onPause.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.briletia.api.model.Shop;
import cn.briletia.common.location.City;
import cn.briletia.common.location.ICity;
import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationListener;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.location.LocationService;
import cn.briletia.common.util.DensityUtils;
import cn.briletia.common.util.IntentUtil;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.MapUtil;
import cn.briletia.coupon.widget.TitleBarView;

import com.mapbar.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class CouponMapActivity extends BaseMapActivity implements com.mapbar.android.maps.u {
	private List subShops;
	private Shop shop;
	private MapView mapView;
	private com.mapbar.android.maps.x mapController;
	private TitleBarView titleBar;
	private List overlays;
	private ShopsOverlay shopsOverlay;
	private PopupOverlay popupOverlay;
	MyLocationOverlay myLocationOverlay;
	/**
	 * True only when the activity was started with the single-shop extra and no list; centerMap
	 * then centers on that shop.
	 */
	boolean singleShop = false;
	boolean followLocation = true;
	private LocationListener locationListener = new LocationUpdateListener(this);
	
	@Override
	protected int getLayout() {
		return R.layout.map_holder; // BaseMapActivity's AMapView; this screen then shows shop_map
	}

	private void bindViews() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		mapView = (MapView) findViewById(R.id.map_view);
	}

	private void initMap() {
		// Runs before the overlays are built and needs titleBar, so bindViews must have run first.
		this.updateRouteButton();
		mapController = mapView.getController();
		overlays = mapView.getOverlays();
		mapView.setBuiltInZoomControls(true);
		mapController.a(24);		
		
		myLocationOverlay = new MyLocationOverlay(this, this.getResources().getDrawable(R.drawable.icon_location), this);
		myLocationOverlay.a(this);
		// The marker overlay is built from subShops, which onCreate guarantees is not null by this
		// point.
		shopsOverlay = new ShopsOverlay(this, this.getResources().getDrawable(R.drawable.icon_shop_marker), subShops);
		shopsOverlay.a(this);
		overlays.add(myLocationOverlay);
		overlays.add(shopsOverlay);
		popupOverlay = new PopupOverlay(this, this, this.mapView);
		popupOverlay.setPopupAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_enter));
	}
	
	private void updateRouteButton() {
		Location location = LocationService.getInstance(this).getLocation();
		// Hidden unless both a current location and shop are known; shop is null unless the
		// single-shop extra was supplied, so a plain list of shops never shows the route button.
		if (location == null || shop == null) {
			titleBar.getRightButton().setVisibility(View.INVISIBLE);
		}
		else {
			titleBar.getRightButton().setVisibility(View.VISIBLE);
			titleBar.setOnClickListenerRight(new RouteButtonListener(this));
		}
	}
	
	final void openRouteInMaps() {
		Location location = LocationService.getInstance(this).getLocation();
		// Checked again because the location may have become unavailable since the button was
		// shown.
		if (location != null && shop != null) {
			// %f writes each coordinate with six decimals, e.g. 31.2 becomes 31.200000.
			String url = String.format("http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", 
					location.getLatitude(), location.getLongitude(), shop.getLatitude(), shop.getLongitude());
			IntentUtil.openUrl(this, url);
		}	
	}

    final void centerMap() {
        // A single shop is centered directly. Otherwise the current location is used only when the
        // located city equals the selected city, and the selected city's coordinates are used in
        // every other case; with no selected city the map is not moved.
        if (singleShop) {
           mapController.b(MapUtil.toGeoPoint(shop.getLatitude(), shop.getLongitude()));
        }
        else {
           LocationService locationService = LocationService.getInstance(this);
           LocationManager2 locationManager = LocationManager2.getInstance(this);
           City defaultCity = (City) locationManager.getSelectedCity();
           ICity city = locationManager.getLocatedCity();
           Location location = locationService.getLocation();
           if (defaultCity != null) {
               if (location != null && city != null && city.equals(defaultCity)) {
                   mapController.b(MapUtil.fromLocation(location));
               }
               else {
                   mapController.b(MapUtil.toGeoPoint(defaultCity.getLatitude(), defaultCity.getLongitude())); 
               }
           }
        }
    }
	
	@Override
	public void a(com.mapbar.android.maps.t overlay, com.mapbar.android.maps.as tappedItem) {
		// A null item hides the popup. The item titled exactly 我的位置 is shown with 10 dip passed to
		// showPopup, and every other item with 50 dip.
		if (tappedItem == null) {
			popupOverlay.hidePopup();
		} else {
			popupOverlay.setPopupText(tappedItem.a(), tappedItem.b());
			if (tappedItem.a().equals("我的位置")) {
				popupOverlay.showPopup(tappedItem.c(), DensityUtils.dipToPx(this, 10.0F));
			}
			else {
				popupOverlay.showPopup(tappedItem.c(), DensityUtils.dipToPx(this, 50.0F));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews must follow setContentView, since the title bar and map view come from this
		// layout.
		setContentView(R.layout.shop_map);

		bindViews();
		String title = getIntent().getStringExtra("extra_title");
		if (title != null) titleBar.setTitleText(title);

		subShops = (List)getIntent().getSerializableExtra("extra_sub_shop");
		shop = (Shop)getIntent().getSerializableExtra("extra_sub_shop_single");
		// With neither extra the activity ends; when both are given, the list is used and
		// singleShop stays false.
		if (subShops == null && shop == null) {
			finish();
			return;
		}
		
		if (subShops == null && shop != null) {
			subShops = new ArrayList();
			subShops.add(shop);
			singleShop = true;
		}
		// initMap must come before centerMap, which uses the controller that initMap sets.
		initMap();
		centerMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so location updates stop while the screen is hidden.
		LocationService.getInstance(this).removeListener(locationListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationService.getInstance(this).addListener(locationListener);
	}
}
