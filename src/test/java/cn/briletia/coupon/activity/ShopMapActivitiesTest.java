/*
 * Checks the two AMap screens by reading the markers the map view holds through reflection and
 * comparing their sorted titles. The single-branch test drives a marker tap through a proxy
 * overlay layer, which records which marker window is opened. It then builds that window with the
 * info-window adapter and checks the navigation intent. The all-branches test starts with no
 * location fix and an empty map. It then fills the stored branch list by opening the coupon's
 * branch list, and checks that refresh draws those branches.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.briletia.map.model.MapModels;
import cn.briletia.map.widget.AMapView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.adapter.AMapInfoWindowAdapter;

import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.Marker;
import cn.briletia.stubserver.CouponServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The branch map (one branch, navigation) and the all-branches map (stored branches, refresh) over AMap. */
@RunWith(RobolectricTestRunner.class)
public class ShopMapActivitiesTest {

	/** The markers the map view has drawn. */
	@SuppressWarnings("unchecked")
	private static Collection<MapModels.MarkerModel> models(AMapView map) throws Exception {
		// Reads the private mModelsByMarkerId map by its field name, so renaming that field in
		// AMapView breaks every test here; the map's values are the models of the markers
		// currently drawn.
		Field f = AMapView.class.getDeclaredField("mModelsByMarkerId");
		f.setAccessible(true);
		return ((Map<String, MapModels.MarkerModel>) f.get(map)).values();
	}

	/** The drawn markers' titles, or "@" for an untitled one. */
	private static List<String> drawn(AMapView map) throws Exception {
		List<String> out = new ArrayList<>();
		for (MapModels.MarkerModel m : models(map)) {
			// A null title becomes "@" so the later natural-order sort never meets a null element.
			out.add(m.mOps.getTitle() == null ? "@" : m.mOps.getTitle());
		}
		// Sorting with the natural order makes the assertions independent of the map's iteration
		// order.
		out.sort(null);
		return out;
	}

	@Test
	public void branchMapShowsBranchAndUserAndNavigates() throws Exception {
		// The user's fix is set before the activity starts, and the assertion below expects a user
		// marker titled 您所在的位置 next to the branch marker.
		ShopListActivityTest.setFix(39.9140, 116.4100);
		Intent i = new Intent().putExtra("extra_lat", 39.9135).putExtra("extra_lng", 116.411)
				.putExtra("extra_shop_name", "麦香汉堡王府井店").putExtra("extra_shop_address", "北京市东城区王府井大街88号");
		ShopLoactionMapActivity a = Robolectric.buildActivity(ShopLoactionMapActivity.class, i).setup().get();
		// Exactly two markers are drawn, compared after sorting: the user's position and the
		// branch named in the extras.
		assertEquals(List.of("您所在的位置", "麦香汉堡王府井店"), drawn(a.mMapView));
		// a tap on the branch opens its window, which shows the branch's name and address
		MapModels.MarkerModel branch = models(a.mMapView).stream()
				.filter(m -> "麦香汉堡王府井店".equals(m.mOps.getTitle())).findFirst().get();
		List<Object> shown = new ArrayList<>();
		// The proxy answers every call with null and records only the first argument of
		// showInfoWindow, the marker id, so the test can see which window the click asks for.
		IGlOverlayLayer layer = (IGlOverlayLayer) Proxy.newProxyInstance(IGlOverlayLayer.class.getClassLoader(),
				new Class<?>[] { IGlOverlayLayer.class }, (p, m, args) -> {
					if (m.getName().equals("showInfoWindow")) {
						shown.add(args[0]);
					}
					return null;
				});
		// The tapped Marker is built over the recording layer with the branch's own options and
		// id, so onMarkerClick reaches the proxy with that id.
		Marker tapped = new Marker(layer, branch.mOps, branch.mMarkerId);
		a.mMapView.onMarkerClick(tapped);
		assertEquals(List.of(branch.mMarkerId), shown);
		// The adapter fills the window from the tapped marker, so the title and snippet views must
		// hold the name and address passed as extras.
		View window = new AMapInfoWindowAdapter(a, a.mMapView).getInfoWindow(tapped);
		assertEquals("麦香汉堡王府井店", ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("北京市东城区王府井大街88号", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
		// Navigation targets the branch coordinates from the extras (39.9135, 116.411), not the
		// user's fix (39.9140, 116.4100), which the contains check on the navi URI confirms.
		a.findViewById(R.id.navigation).performClick();
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", nav.getPackage());
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("androidamap://navi?"));
		assertTrue(nav.getDataString(), nav.getDataString().contains("&lat=39.9135&lon=116.411&"));
	}

	@Test
	public void allBranchesMapWithoutFixRedrawsStoredBranchesOnRefresh() throws Exception {
		CouponServer.start();
		// With no fix set, no user marker is expected on this screen.
		ShopListActivityTest.setFix(null, null);
		Intent i = new Intent().putExtra("extra_coupon_id", "5006");
		ShopListLocationMapActivity a = Robolectric.buildActivity(ShopListLocationMapActivity.class, i).setup().get();
		// Before any branches are stored, the map draws nothing at all.
		assertEquals(List.of(), drawn(a.mMapView));
		// the branch list stores the coupon's branches; refresh draws them
		ShopListActivityTest.rows(ShopListActivityTest.open("5006"), 2);
		// Refresh reads the stored branches again, so the two branch titles appear in sorted order
		// without reopening the activity.
		a.findViewById(R.id.refresh).performClick();
		assertEquals(List.of("甜心烘焙望京店", "甜心烘焙西单店"), drawn(a.mMapView));
	}
}
