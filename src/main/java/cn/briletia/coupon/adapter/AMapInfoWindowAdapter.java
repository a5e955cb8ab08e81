/*
 * Builds the custom popup shown for an AMap marker. getInfoWindow looks up the marker's stored
 * model in the AMapView by marker id, inflates the popup layout and fills its title and snippet
 * from the model's options. When no model is registered for that id it returns null;
 * getInfoContents always returns null.
 */
package cn.briletia.coupon.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;
import cn.briletia.map.model.MapModels;
import cn.briletia.map.widget.AMapView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public class AMapInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private Context mContext;
    private AMapView mMapView;

    public AMapInfoWindowAdapter(Context context, AMapView mapView) {
        mContext = context;
        mMapView = mapView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v = null;
        
        MapModels.MarkerModel model = mMapView.getMarkerModel(marker.getId());
        if (model != null) {
            v = View.inflate(mContext, R.layout.view_map_infowindow_popup, null);
            
            TextView title = (TextView)v.findViewById(R.id.title);
            TextView content = (TextView)v.findViewById(R.id.snippet);
            
            String titleStr = model.mOps.getTitle();
            String contentStr = model.mOps.getSnippet();
            // An empty title or snippet hides its TextView, so the popup has no blank line for a
            // missing part.
            title.setVisibility(StringUtils.isEmpty(titleStr) ? View.GONE : View.VISIBLE);
            content.setVisibility(!StringUtils.isEmpty(contentStr) ? View.VISIBLE : View.GONE);
            
            title.setText(model.mOps.getTitle());
            content.setText(model.mOps.getSnippet());
        }      
        return v;
    }
}
