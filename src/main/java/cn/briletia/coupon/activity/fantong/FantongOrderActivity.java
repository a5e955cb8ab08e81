/*
 * A booking form for one shop location. The date, time, party size, room preference, contact, sex
 * and phone are gathered into a FantongBook created from the shop's bid. Submit runs
 * validateBooking, which checks the fields in order and shows a tip popup beside the first bad
 * one. A valid booking is sent to FantongConfirmActivity with request code 9999, and a RESULT_OK
 * reply closes this form too.
 */
package cn.briletia.coupon.activity.fantong;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.model.FantongBook;
import cn.briletia.coupon.model.FantongShopLocation;
import cn.briletia.coupon.widget.TipPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FantongOrderActivity extends BaseActivity {

	private TextView shopNameText;

	private Button dateButton;

	private Button timeButton;

	private EditText peopleCountInput;

	Button roomButton;

	private EditText bookerInput;

	private RadioButton maleButton;

	private RadioButton femaleButton;

	private EditText phoneInput;

	private Button submitButton;

	FantongBook book;

	private FantongShopLocation shopLocation;

	private ScrollView scrollView;

	private View tipView;

	private TipPopup tipPopup;

	private TextView tipText;

	private LayoutInflater inflater;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private TimePickerDialog.OnTimeSetListener timeSetListener = new OrderTimeSetListener(this);

	/**
	 * Points at the same Calendar object as book.eatTime, so any change made through calendar is a
	 * change to the booking.
	 */
	Calendar calendar;

	private DatePickerDialog.OnDateSetListener dateSetListener = new OrderDateSetListener(this);

	final void updateDateText() {
		dateButton.setText(dateFormat.format(calendar.getTime()));
	}

	final void updateTimeText() {
		timeButton.setText(timeFormat.format(calendar.getTime()));
	}

	/**
	 * Stops at the first failed check, scrolling to that field and showing the tip under it. The
	 * party size, contact, sex and phone are written into book as each check passes, so earlier
	 * values may already be stored when a later check fails.
	 */
	private boolean validateBooking() {
		Calendar tempCal = Calendar.getInstance();
		// Rejects any time earlier than the moment of submitting.
		if (calendar.before(tempCal)) {
			tipText.setText("不能小于当前时间");
			scrollView.scrollTo(0, dateButton.getTop());
			tipPopup.showAsDropDown(dateButton);
			return false;
		} else {
			tempCal = Calendar.getInstance();
			// Rejects times more than 7 days from now.
			tempCal.add(Calendar.DAY_OF_MONTH, 7);
			if (calendar.after(tempCal)) {
				tipText.setText("订餐时间必须在7日之内");
				scrollView.scrollTo(0, dateButton.getTop());
				tipPopup.showAsDropDown(dateButton);
				return false;
			} else {
				// start and end are built on today's date: 21:00 and HOUR_OF_DAY 24, which the
				// lenient Calendar rolls to midnight. So 22:30 today is rejected, while 22:30 on a
				// later day passes this check.
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				start.set(Calendar.HOUR_OF_DAY, 21);
				start.set(Calendar.MINUTE, 0);
				start.set(Calendar.SECOND, 0);
				end.set(Calendar.HOUR_OF_DAY, 24);
				end.set(Calendar.MINUTE, 0);
				end.set(Calendar.SECOND, 0);
				if (calendar.before(end) && calendar.after(start)) {
					tipText.setText("当日不能预订21:00以后的时间");
					scrollView.scrollTo(0, timeButton.getTop());
					tipPopup.showAsDropDown(timeButton);
					return false;
				}

				try {
					// Empty or non-numeric text throws NumberFormatException and is reported as a
					// bad party size.
					book.number = Integer.parseInt(peopleCountInput.getText()
							.toString());
				} catch (NumberFormatException e) {
					tipText.setText("请输入正确的就餐人数");
					scrollView.scrollTo(0, peopleCountInput.getTop());
					tipPopup.showAsDropDown(peopleCountInput);
					return false;
				}

				// The range is inclusive: 2 and 8 pass, 1 and 9 fail.
				if (book.number < 2 || book.number > 8) {
					tipText.setText("就餐人数必须在2到8之间");
					scrollView.scrollTo(0, peopleCountInput.getTop());
					tipPopup.showAsDropDown(peopleCountInput);
					return false;
				}

				String input = bookerInput.getText().toString();
				if (!StringUtils.isNotEmpty(input)) {
					tipText.setText("请输入正确的联系人");
					scrollView.scrollTo(0, bookerInput.getTop());
					tipPopup.showAsDropDown(bookerInput);
					return false;
				}

				book.booker = input;
				// If neither radio button is checked, bookerSex keeps its previous value.
				if (maleButton.isChecked()) {
					book.bookerSex = 1;
				} else if (femaleButton.isChecked()) {
					book.bookerSex = 2;
				}

				input = phoneInput.getText().toString();
				// The phone must be exactly 11 digits starting with 1. Ten or twelve digits, or
				// any non-digit, fail.
				if (!StringUtils.isNotEmpty(input) || !input.matches("^1\\d{10}$")) {
					tipText.setText("请输入正确的手机号");
					scrollView.scrollTo(0, phoneInput.getTop());
					tipPopup.showAsDropDown(phoneInput);
					return false;
				} else {
					book.bookerPhone = input;
				}

			}
		}
		return true;
	}

	@Override
	protected void initViews() {
		super.initViews();
		scrollView = (ScrollView) findViewById(R.id.scroll1);
		// The booking is created here from the shop's bid, so shopLocation must already be set
		// when initViews runs.
		book = new FantongBook(shopLocation.getFantongBid());
		calendar = book.eatTime;
		shopNameText = (TextView) findViewById(R.id.shop_name_text);
		shopNameText.setText(shopLocation.getSubName());
		dateButton = (Button) findViewById(R.id.date_button);
		timeButton = (Button) findViewById(R.id.time_button);
		peopleCountInput = (EditText) findViewById(R.id.people_count_input);
		roomButton = (Button) findViewById(R.id.room_button);
		bookerInput = (EditText) findViewById(R.id.booker_input);
		maleButton = (RadioButton) findViewById(R.id.radio_male);
		femaleButton = (RadioButton) findViewById(R.id.radio_female);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		submitButton = (Button) findViewById(R.id.submit_button);

		dateButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		roomButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		peopleCountInput.setOnClickListener(this);
		bookerInput.setOnClickListener(this);
		phoneInput.setOnClickListener(this);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		tipView = inflater.inflate(R.layout.order_tip, null);
		tipText = (TextView) tipView.findViewById(R.id.tip_text);
		tipPopup = new TipPopup(this);
		tipPopup.setContentView(tipView);
		// A shown tip is dismissed after 1000 ms.
		tipPopup.setDismissDelay(1000L);

		// Fills the date and time buttons from the booking's initial eatTime.
		updateDateText();
		updateTimeText();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fantong_order;
	}

	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		// 9999 is the request code used for the confirm screen. RESULT_OK (-1) from it means the
		// booking went through, so the form closes.
		if (request == 9999 && result == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		// Any click first dismisses a tip that is still showing.
		if (tipPopup.isShowing())
			tipPopup.dismiss();

		if (v == submitButton) {
			if (validateBooking()) {
				Intent intent = new Intent(this, FantongConfirmActivity.class);
				intent.putExtra("location", this.shopLocation);
				intent.putExtra("book", book);
				// Request code 9999 matches the check in onActivityResult.
				startActivityForResult(intent, 9999);
			}
		} else if (v == dateButton) {
			// Both pickers open on the values currently held in calendar.
			new DatePickerDialog(this, dateSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE)).show();
		} else if (v == timeButton) {
			new TimePickerDialog(this, timeSetListener,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true).show();
		} else if (v == roomButton) {
			// The same four entries, in the same order, as roomTypes in FantongConfirmActivity,
			// which indexes them by book.isRoom.
			final String[] items = new String[] { "散桌", "包间", "优先散座，再其他 ",
					"优先包间，再其他" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("包间要求");
			builder.setItems(items, new RoomTypeClickListener(this, items));
			builder.show();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The location is read before super.onCreate, so it is set if initViews runs during
		// creation and builds the booking.
		shopLocation = (FantongShopLocation) getIntent()
				.getSerializableExtra("location");
		super.onCreate(bundle);
		titleBar.setTitleText("在线预订");
	}
}
