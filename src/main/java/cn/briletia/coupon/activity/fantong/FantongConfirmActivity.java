/*
 * Shows a read-only summary of a booking filled in on the order form and submits it. The shop and
 * the booking arrive as the "location" and "book" extras. The result stays RESULT_CANCELED unless
 * the submit task reports success; then it becomes RESULT_OK, this screen closes and the success
 * screen opens. A failed task and a task that finished without success both show the same
 * connection error dialog.
 */
package cn.briletia.coupon.activity.fantong;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.model.FantongBook;
import cn.briletia.coupon.model.FantongShopLocation;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FantongConfirmActivity extends BaseActivity implements
		TaskCallback {

	private TextView shopNameText;

	private TextView dateText;

	private TextView timeText;

	private TextView peopleCountText;

	private TextView roomText;

	private TextView bookerText;

	private TextView phoneText;

	private Button submitButton;

	FantongBook book;

	/**
	 * Indexed by book.isRoom. It has the same four entries, in the same order, as the room dialog
	 * in FantongOrderActivity.
	 */
	final String[] roomTypes = new String[] { "散桌", "包间", "优先散座，再其他 ",
			"优先包间，再其他" };

	private FantongShopLocation shopLocation;

	private BookSubmitTask submitTask;

	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("失败");
		builder.setMessage("连接服务器失败，请您稍后再试");
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	@Override
	protected void initViews() {
		super.initViews();

		shopNameText = (TextView) findViewById(R.id.shop_name_text);
		dateText = (TextView) findViewById(R.id.date_text);
		timeText = (TextView) findViewById(R.id.time_text);
		peopleCountText = (TextView) findViewById(R.id.people_count_text);
		roomText = (TextView) findViewById(R.id.room_text);
		bookerText = (TextView) findViewById(R.id.booker_text);
		phoneText = (TextView) findViewById(R.id.phone_text);

		shopNameText.setText(shopLocation.getSubName());

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		// Both the date and the time fields are formatted from the one book.eatTime calendar.
		dateText.setText(dateFormat.format(book.eatTime.getTime()));
		timeText.setText(timeFormat.format(book.eatTime.getTime()));
		peopleCountText.setText(String.valueOf(book.number));
		roomText.setText(roomTypes[book.isRoom]);
		bookerText.setText(book.booker);
		phoneText.setText(book.bookerPhone);

		submitButton = (Button) findViewById(R.id.confirm_button);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fantong_confirm;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == submitButton) {

			try {
				// Before the task runs, the booking's string form is parsed as JSON and stored as
				// a tag on the submit button. A parse failure is only printed, and the task still
				// starts.
				submitButton.setTag(0x33333334, new JSONObject(book.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			submitTask = new BookSubmitTask(this, this);
			submitTask.setCallback(this);
			submitTask.execute();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The default result, so leaving without a successful submit reports a cancel.
		setResult(RESULT_CANCELED);
		shopLocation = (FantongShopLocation) getIntent()
				.getSerializableExtra("location");
		book = (FantongBook) getIntent().getSerializableExtra("book");
		super.onCreate(bundle);
		titleBar.setTitleText("在线预订");
	}

	@Override
	public void onFail(ApiTask task, Object reason) {
		showErrorDialog();
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		// onSuccess only means the task finished, so isSuccess decides between the success screen
		// and the error dialog.
		if (submitTask.isSuccess()) {
			setResult(RESULT_OK);
			Intent intent = new Intent(this, FantongSuccessActivity.class);
			finish();
			startActivity(intent);
		} else {
			showErrorDialog();
		}
	}
}
