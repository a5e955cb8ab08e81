/*
 * List adapter for nearby brands. Each row shows the brand's name and logo; when the item is an
 * NShop it also shows the distance in metres below 1000, otherwise in kilometres with one decimal.
 * Rows reuse convertView when the list offers one.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.model.NShop;

import java.util.List;

/** Nearby brands, nearest first, with the distance to their nearest branch. */
class BrandAdapter extends BaseAdapter {
	private final Context context;
	private final List brands;

	BrandAdapter(Context context, NearbyBrands activity, List brands) {
		this.context = context;
		this.brands = brands;
	}

	Brand getBrand(int position) {
		return (Brand) brands.get(position);
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return getBrand(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.brand_row, parent, false);
		Brand brand = getBrand(position);
		((TextView) view.findViewById(R.id.brand_name)).setText(brand.getName());
		((AsyncImageView) view.findViewById(R.id.brand_logo)).setImageUrlAndLoad(brand.getLogo_url());
		String distance = "";
		if (brand instanceof NShop) {
			int metres = ((NShop) brand).getDistance();
			// For example, 850 gives "850米" and 1234 gives "1.2公里", since 1234 / 1000f = 1.234 is
			// formatted with one decimal.
			distance = metres < 1000 ? metres + "米" : String.format("%.1f公里", metres / 1000f);
		}
		((TextView) view.findViewById(R.id.brand_distance)).setText(distance);
		return view;
	}
}
