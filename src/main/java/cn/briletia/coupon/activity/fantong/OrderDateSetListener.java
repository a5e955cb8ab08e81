package cn.briletia.coupon.activity.fantong;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Copies a picked date into the order's calendar, then refreshes its date text. Months are
 * zero-based in both the picker and Calendar, and the time fields stay as they were.
 */
class OrderDateSetListener implements DatePickerDialog.OnDateSetListener {
	private final FantongOrderActivity activity;

	OrderDateSetListener(FantongOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		activity.calendar.set(year, month, day);
		activity.updateDateText();
	}
}
