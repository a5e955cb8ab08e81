package cn.briletia.coupon.activity.fantong;

import android.content.DialogInterface;

/**
 * Records the chosen option's index in book.isRoom and shows its label on the room button. items
 * must be in the same order as the options shown in the dialog.
 */
class RoomTypeClickListener implements DialogInterface.OnClickListener {
	private final FantongOrderActivity activity;
	private final String[] items;

	RoomTypeClickListener(FantongOrderActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.book.isRoom = which;
		activity.roomButton.setText(items[which]);
	}
}
