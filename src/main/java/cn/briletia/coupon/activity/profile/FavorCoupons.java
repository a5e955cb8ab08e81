/*
 * Lists the coupons the user has saved as favourites. loadCoupons takes them from CouponManager
 * under FavorStore.BRAND_ID, createLoader supplies a FavorLoader, and createAdapter wraps the
 * items in a FavorAdapter. bindView fills one row from a FavorItem and stores the item as the
 * row's tag, which onItemClick reads to open the detail slider. favorStore is opened in onCreate
 * and closed in onDestroy. onRestart clears the items and reloads them, and the right title button
 * asks before clearing all favourites.
 */
package cn.briletia.coupon.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseListActivity;
import cn.briletia.coupon.activity.CouponDetailsSlider;
import cn.briletia.coupon.activity.MainTabHost;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.widget.EmptyTipsProvider;
import cn.briletia.coupon.widget.PriceView;
import cn.briletia.coupon.widget.TipsView;

import java.util.List;

public class FavorCoupons extends BaseListActivity implements AdapterView.OnItemClickListener, EmptyTipsProvider {
    /**
     * Package-private, so other classes in this package can reach it; it is valid only between
     * onCreate and onDestroy.
     */
    FavorStore favorStore;

    final void bindView(final View v, final FavorItem item, final int index, final int count) {

        // The tag is how onItemClick gets the item back, so a row bound without it would fail the
        // cast there.
        v.setTag(item);

        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.checkBoxLayout);
        if (item.selectable) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        // Setting the listener to null removes any listener left on the checkbox area by an
        // earlier bind of a reused row.
        layout.setOnClickListener(null);

        final ImageView arrowIcon = (ImageView) v.findViewById(R.id.form_arrow);
        if (item.hideArrow) {
            arrowIcon.setVisibility(View.INVISIBLE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
        }
        // The last row always shows the arrow.
        if (index == count - 1) {
            arrowIcon.setVisibility(View.VISIBLE);
        }

        final TextView brandNameView = (TextView) v.findViewById(R.id.brandName);
        brandNameView.setText(item.rowBrand.getName());

        AsyncImageView brandIconView = (AsyncImageView) v.findViewById(R.id.brandIcon);
        brandIconView.setImageUrlAndLoad(item.getImageUrl());

        final TextView titleView = (TextView) v.findViewById(R.id.couponTitle);
        titleView.setText(item.getDescription());

        final TextView deadlineView = (TextView) v.findViewById(R.id.couponDeadline);
        deadlineView.setText("有效期至" + CouponRecordUtil.formatDeadline(item));

        PriceView priceView = (PriceView)v.findViewById(R.id.priceView);
        String discount = item.getDiscount();
        // A discount counts as absent when it is null, the literal text "null", or empty; in that
        // case the plain price is shown instead.
        if (discount == null || "null".equals(discount) || "".equals(discount)) {
            priceView.setPrice(item.getPrice());
        } else {
            priceView.setDiscount(item.getDiscount());
        }


        final ImageView newIcon = (ImageView) v.findViewById(R.id.newSign);
        // The "new" marker is always hidden in this list.
        newIcon.setVisibility(View.GONE);

        final TextView priceOriginalView = (TextView) v.findViewById(R.id.priceOriginalView);
        final String originalPrice = item.getOriginalPrice();
        // The original price uses the same three absent cases as the discount; when present it is
        // drawn struck through with a "￥" prefix.
        if (originalPrice == null || "null".equals(originalPrice) || "".equals(originalPrice)) {
            priceOriginalView.setVisibility(View.GONE);
        } else {
            priceOriginalView.setVisibility(View.VISIBLE);
            // setFlags replaces the paint's whole flag set with strike-through, rather than adding
            // strike-through to the existing flags.
            priceOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceOriginalView.setText("￥" + originalPrice);
        }
    }

    @Override
    protected BaseAdapter createAdapter(final List items) {
        return new FavorAdapter(this, items);
    }

    @Override
    public void configureEmptyTips(final int code, final TipsView tipsView) {
        // Text shown when the list is empty; the code argument is ignored, so every empty case
        // shows the same text.
        tipsView.setContent("您尚未收藏优惠券");
        tipsView.setTips("查看更多优惠券");

        final Intent intent = new Intent(this, MainTabHost.class);
        intent.putExtra("extra_index", 0);
        // With CLEAR_TOP, an existing MainTabHost in the task is brought forward and the
        // activities above it are closed; extra_index 0 selects its first tab.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tipsView.setOnClickIntent(intent);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_favor_coupons;
    }
    
    @Override
    protected List loadCoupons() {
        return CouponManager.getInstance().getCouponsByBrand(FavorStore.BRAND_ID);
    }
    
    @Override
    protected void onRightButtonClick() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("是否删除所有收藏？");
        builder.setPositiveButton("确认", new ClearFavorListener(this));
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    @Override
    public ApiTask createLoader() {
        return new FavorLoader(this, this);
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favorStore = new FavorStore(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The inherited item list is emptied before the store is closed.
        items.clear();
        favorStore.close();
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item is read from the row's tag set in bindView, not looked up by position.
        final FavorItem item = (FavorItem) view.getTag();
        Intent intent = new Intent(this, CouponDetailsSlider.class);
        intent.putExtra("extra_brand_id", FavorStore.BRAND_ID);
        intent.putExtra("extra_default_coupon_id", item.getCouponId());
        // Asks the detail slider to hide its pocket control for coupons opened from favourites.
        intent.putExtra("extra_pocket_visible", false);
        startActivity(intent);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();

        // The old rows are dropped before reload(), so favourites removed on another screen do not
        // linger after returning.
        items.clear();
        reload();
    }
}
