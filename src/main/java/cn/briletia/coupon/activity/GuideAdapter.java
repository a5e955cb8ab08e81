/*
 * Serves UserGuideActivity's guide images as full-screen Gallery pages and keeps the activity
 * title at the current page number. The adapter reads imageIds from the activity on each call, so
 * the page count follows that array. The selection listener uses the adapter's count for the
 * total.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/** The guide's pages: UserGuideActivity's imageIds, one full-screen image each. */
class GuideAdapter extends BaseAdapter {
	private final Context context;
	final UserGuideActivity activity;

	GuideAdapter(Context context, UserGuideActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.imageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only an ImageView is reused; any other recycled view is replaced.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Gallery.LayoutParams fill the gallery in both directions, so each page covers it.
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to the view and ignores its aspect ratio.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(activity.imageIds[position]);
		// the last page closes the guide when tapped
		view.setOnClickListener(position == getCount() - 1 ? v -> activity.finish() : null);
		return view;
	}
}

/** Keeps the guide's title (page n/N). */
class GuideItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final UserGuideActivity activity;
	private final GuideAdapter adapter;

	GuideItemSelectedListener(UserGuideActivity activity, GuideAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Page numbers start at 1: position 0 of 5 pages shows "1/5".
		activity.setTitle((position + 1) + "/" + adapter.getCount());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
