/*
 * Lists the favourite items and leaves all row drawing to FavorCoupons.bindView, which also gets
 * the row's position and the list size. items is read live, so changes to it show once the adapter
 * is told its data changed.
 */
package cn.briletia.coupon.activity.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.briletia.coupon.R;

import java.util.List;

class FavorAdapter extends BaseAdapter {
    private final FavorCoupons activity;
    private final List items;

    FavorAdapter(FavorCoupons activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.favor_coupon_row, parent, false);
        activity.bindView(v, (FavorItem) items.get(position), position, getCount());
        return v;
    }
}
