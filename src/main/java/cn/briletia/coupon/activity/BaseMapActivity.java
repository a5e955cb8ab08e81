/*
 * Base for frame activities whose layout holds an AMapView with id view_map. After the frame is
 * built, onCreate fetches that view and throws if it is missing or of another type, then starts
 * forwarding lifecycle calls to it. Resume and save-state reach the map after the activity's super
 * call, while pause and destroy reach it before.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;

import cn.briletia.coupon.R;
import cn.briletia.map.widget.AMapView;

public abstract class BaseMapActivity extends BaseFrameActivity {
    protected AMapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = findViewById(R.id.view_map);
        if (v instanceof AMapView) {
            mMapView = (AMapView) v;
        } else {
            throw new RuntimeException("There must be an AMapView which id is 'view_map'");
        }

        if (mMapView != null) {
            mMapView.onActivityCreate(savedInstanceState);
        }
    }

    @Override
    public View findViewById(int id) {
        // The first lookup of view_map caches the result. Later lookups, including the one in
        // onCreate, return that same instance without searching.
        if (id == R.id.view_map) {
            if (mMapView == null) {
                mMapView = (AMapView) super.findViewById(id);
            }
            return mMapView;
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onActivityResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onActivityPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onActivityDestroy();
        }
        super.onDestroy();
    }
}
