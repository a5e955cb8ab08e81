/*
 * Builds its list in code from the CouponManager records whose status belongs to this tab, using
 * tab as an index into PurchasedCoupons.allStatuses. Each row shows the name, the price with a
 * refund-in-progress marker, and the deadline; a tap opens RefundApplyActivity only for an unused
 * coupon. records is the same list the adapter shows, so a click position indexes it directly.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.api.model.CouponStatus;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.pay.RefundApplyActivity;
import cn.briletia.coupon.model.MCouponRecord;
import cn.briletia.coupon.util.CouponManager;

import java.util.List;

/** One tab of purchased coupons (the cached list of its statuses); an unused one opens its refund. */
public class PurchasedListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<MCouponRecord> records;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once each time the view is created; a later cache refresh shows only when the view
        // is built again.
        records = CouponManager.getInstance().getCouponsByStatus(PurchasedCoupons.allStatuses[getArguments().getInt("tab")]);
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<MCouponRecord>(getActivity(), R.layout.brand_coupon_row, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows have all three texts written again, so nothing from an earlier
                // record is left.
                View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.brand_coupon_row, parent, false);
                MCouponRecord r = getItem(position);
                ((TextView) v.findViewById(R.id.coupon_name)).setText(r.getCouponName());
                ((TextView) v.findViewById(R.id.coupon_price)).setText("￥" + r.getPost_price()
                        + (r.getStatus() == CouponStatus.REFUND_IN_PROCESS ? "  退款处理中" : ""));
                ((TextView) v.findViewById(R.id.coupon_date)).setText("有效期至" + TimeUtils.YYYY_MM_DD(r.getDeadline()));
                return v;
            }
        });
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MCouponRecord r = records.get(position);
        // Used, expired and in-process coupons ignore the tap, so a second refund cannot be
        // started from the list.
        if (r.getStatus() == CouponStatus.UNUSED) {
            startActivity(new Intent(getActivity(), RefundApplyActivity.class).putExtra("extra_coupon_record", r));
        }
    }
}
