/*
 * Lists the branches where a coupon can be used, nearest first. On creation it reads the user's
 * latest position and the branch list cached for the coupon id from the intent. It starts a
 * network query for a fresh list and renders the cached copy at once. When the query succeeds, the
 * result is written back to the cache under the same coupon id and the list is rendered again.
 * Each render computes every branch's distance from the user, sorts by it, and switches between
 * the list and an empty-state image.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationHolder;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.CouponDataManager;
import cn.briletia.coupon.model.SubShopList;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QuerySubShopListTask;
import cn.briletia.common.util.StringUtils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示可用分店列表
 */
public class ShopListActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the coupon id; the same id keys the cached branch list, the network
     * query and the branch map screen.
     */
    public static final String EXTRA_COUPON_ID = "extra_coupon_id";

    private ListView mListView;

    private ShopAdapter mShopAdapter;

    private CouponDataManager mCouponDataManager;

    private SubShopList mShopList;

    /**
     * Rows the adapter actually shows: a sorted copy of mShopList, refilled on every render, so
     * the adapter never reads mShopList directly.
     */
    private List<SubShopList.SubShop> mSubShopList = new ArrayList<SubShopList.SubShop>();

    private QuerySubShopListTask mQuerySubShopListTask;

    private String mCouponId;

    private LatLng mMyLocation;

    private View mNoInternet;

    @Override
    protected int getLayout() {
        return R.layout.activity_shop_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("可用分店");
        // Registers a title button whose clicks reach onClick below with the id
        // R.id.shop_location.
        addTitleButton(R.id.shop_location, R.drawable.ic_shop_location);
        initElement();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_location:
                // Passes only the coupon id; the map screen reads branches from the same cache
                // this screen fills.
                Intent intent = new Intent(this, ShopListLocationMapActivity.class);
                intent.putExtra(ShopListLocationMapActivity.EXTRA_COUPON_ID, mCouponId);
                startActivity(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void initElement() {
        // Read before anything renders so initContent can compute distances; when this is null,
        // rows are rendered without distances being set.
        mMyLocation = getMyLocation();
        mCouponDataManager = CouponDataManager.getIns(this);
        mCouponId = getIntent().getStringExtra(EXTRA_COUPON_ID);
        mListView = (ListView) findViewById(R.id.lv_container);
        mShopAdapter = new ShopAdapter();
        mListView.setAdapter(mShopAdapter);
        mListView.setOnItemClickListener(this);
        // Cached list from an earlier query; it may be null, in which case initContent only runs
        // its empty-state toggle.
        mShopList = mCouponDataManager.getSubShopListByCouponId(mCouponId);
        // Must be found before initContent runs, because initContent changes its visibility.
        mNoInternet = findViewById(R.id.iv_no_internet);
        // The query runs asynchronously, so the cached list below is shown first and replaced when
        // onSuccess fires.
        initTask();
        initContent();
    }


    private void initContent() {
        if (mShopList != null) {
            // Distances are stored on the SubShop objects themselves, so they carry over into the
            // sorted copy below.
            if (mMyLocation != null) {
                for (SubShopList.SubShop subShop : mShopList) {
                    cn.briletia.common.location.Location shopLocation = new cn.briletia.common.location.Location();
                    shopLocation.setLatitude(subShop.getSubshop_latitude());
                    shopLocation.setLongitude(subShop.getSubshop_longitude());
                    cn.briletia.common.location.Location myLocation = new cn.briletia.common.location.Location();
                    myLocation.setLatitude(mMyLocation.latitude);
                    myLocation.setLongitude(mMyLocation.longitude);
                    // The int cast truncates the distance, e.g. 349.8 becomes 349; the adapter
                    // shows this value with an "m" or "km" suffix.
                    subShop.setDistance((int) myLocation.distanceTo(shopLocation));
                }
            }
            mSubShopList.clear();
            mSubShopList.addAll(mShopList);
            // Ascending by distance: a branch at 350 sorts before one at 1200 because 350 - 1200
            // is negative.
            Collections.sort(mSubShopList, new Comparator<SubShopList.SubShop>() {
                @Override
                public int compare(SubShopList.SubShop lhs, SubShopList.SubShop rhs) {
                    return lhs.getDistance() - rhs.getDistance();
                }
            });
            mShopAdapter.notifyDataSetChanged();
        }
        // With no rows (no cache and no successful query yet, or an empty result) the image
        // replaces the list.
        if (mSubShopList == null || mSubShopList.isEmpty()) {
            mNoInternet.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoInternet.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is used directly because this class adds no header views to the list.
        SubShopList.SubShop shop = mSubShopList.get(position);
        if (shop != null) {
            Intent intent = new Intent(this, ShopLoactionMapActivity.class);
            intent.putExtra(ShopLoactionMapActivity.EXTRA_LAT, shop.getSubshop_latitude());
            intent.putExtra(ShopLoactionMapActivity.EXTRA_LNG, shop.getSubshop_longitude());
            intent.putExtra(ShopLoactionMapActivity.EXTRA_SHOP_NAME, shop.getSubshop_name());
            intent.putExtra(ShopLoactionMapActivity.EXTRA_SHOP_ADDRESS, shop.getSubshop_addr());
            startActivity(intent);
        }

    }


    private LatLng getMyLocation() {
        LatLng latLng = null;
        Location loc = LocationHolder.getSingleton(this).getLatestLocation();
        // Only a non-null fix that reports itself valid is used; otherwise the user is told the
        // position is unavailable, a location update is requested, and null is returned, so this
        // render skips distances.
        if (loc != null && loc.isValid()) {
            latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        } else {
            MyToast.makeText(this, "暂时无法获取您的位置，请稍候再试").show();
            LocationHolder.getSingleton(this).updateLocation(true, true);
        }
        return latLng;
    }

    private void initTask() {
        // A new query is created only when none exists or the previous one is not running, so
        // repeated calls do not start overlapping requests through this field.
        if (mQuerySubShopListTask == null || mQuerySubShopListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mQuerySubShopListTask = new QuerySubShopListTask(this, APIHelper.getSubShopListParam(mCouponId));
            mQuerySubShopListTask.setCallback(new HandlerMessageTask.Callback() {
                @Override
                public void onSuccess(HandlerMessageTask task, Object t) {
                    mShopList = mQuerySubShopListTask.getResult();
                    // Caching under the coupon id is what lets ShopListLocationMapActivity show
                    // the fresh branches, since it reads only the cache.
                    mCouponDataManager.insertSubShopList(mShopList, mCouponId);
                    initContent();
                }

                // Failure leaves whatever list is already on screen unchanged.
                @Override
                public void onFail(HandlerMessageTask task, Object t) {

                }
            });
            mQuerySubShopListTask.execute();
        }
    }


    private class ShopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSubShopList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSubShopList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, and each field is set or hidden again below on every bind.
            if (view == null) {
                view = View.inflate(ShopListActivity.this, R.layout.list_item_sub_shop, null);
            }
            SubShopList.SubShop shop = mSubShopList.get(position);
            if (shop != null) {
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvTel = (TextView) view.findViewById(R.id.tv_tel);
                TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
                tvName.setText(StringUtils.isEmpty(shop.getSubshop_name()) ? "" : shop.getSubshop_name());
                tvAddress.setText(StringUtils.isEmpty(shop.getSubshop_addr()) ? "" : shop.getSubshop_addr());
                TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
                int distance = shop.getDistance();
                // A negative distance hides the label with INVISIBLE, which keeps its space in the
                // row.
                if(distance >= 0){
                    tvDistance.setVisibility(View.VISIBLE);
                    // Values under 1000 are shown as metres; otherwise integer division drops the
                    // remainder, e.g. 1850 shows as "1km" and 999 as "999m".
                    if(distance < 1000){
                        tvDistance.setText(distance + "m");
                    }else{
                        tvDistance.setText(distance/1000 + "km");
                    }

                }else{
                    tvDistance.setVisibility(View.INVISIBLE);
                }
                // An empty phone number removes the line with GONE, collapsing its space, unlike
                // the distance label.
                if (!StringUtils.isEmpty(shop.getSubshop_tel())) {
                    tvTel.setVisibility(View.VISIBLE);
                    tvTel.setText("电话  :" + shop.getSubshop_tel());

                } else {
                    tvTel.setVisibility(View.GONE);
                }

            }
            return view;
        }
    }

}
