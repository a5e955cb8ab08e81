package cn.briletia.coupon.activity.fantong;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Sets only the hour (24-hour clock) and minute on the order's calendar, keeping the chosen date,
 * then refreshes the time text. Seconds are left as they were.
 */
class OrderTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	private final FantongOrderActivity activity;

	OrderTimeSetListener(FantongOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		activity.calendar.set(Calendar.HOUR_OF_DAY, hour);
		activity.calendar.set(Calendar.MINUTE, minute);
		activity.updateTimeText();
	}
}
