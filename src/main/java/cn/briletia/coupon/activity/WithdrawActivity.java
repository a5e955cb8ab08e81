/*
 * Lets the user withdraw balance: it shows the available balance, offers the amounts from the
 * basic config on a wheel, and takes an account number (with a history drop-down) and an account
 * name. Pressing withdraw checks the input and opens a confirmation dialog; confirming runs
 * SubmitWithdrawTask. A server result of 1 saves the account number to history, opens
 * ApplyActivity and closes this screen. mPrizeList is filled in initAutoTextAdapter and read in
 * onClick; if the config has no prize list it stays null and the withdraw button does nothing.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.adapter.AutoTextAdapter;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.BasicConfig;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.model.UserMoney;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.SubmitWithdrawTask;
import cn.briletia.coupon.widget.wheelview.WheelView;
import cn.briletia.coupon.widget.wheelview.adapter.ArrayWheelAdapter;

public class WithdrawActivity extends BaseFrameActivity implements View.OnClickListener {

	public static final String EXTRA_AMOUNT = "extra_amount";
	public static final String EXTRA_ACCOUNT_NAME = "extra_account_name";
	public static final String EXTRA_ACCOUNT_NUM = "extra_account_num";
	public static final String EXTRA_PRIZE_ID = "extra_prize_id";
	private OfferWallDataManager mOfferWallDataManager;
	private static final String PRE_KEY_LOGIN_HISTORY = "pre_key_login_history";
	private AutoCompleteTextView mEtAccountNum;
	private EditText mEtAccountName;
	private AutoTextAdapter mLoginHistoryAdapter;
	private WheelView mWvFigures;
	private String[] mPrizeList = null;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mOfferWallDataManager = OfferWallDataManager.getIns(mContext);
		mWvFigures = (WheelView) findViewById(R.id.wheelview);
		mEtAccountNum = (AutoCompleteTextView) findViewById(R.id.et_account_number);
		mEtAccountName = (EditText) findViewById(R.id.et_account_name);
		findViewById(R.id.btn_withdraw).setOnClickListener(this);
		UserMoney money = mOfferWallDataManager.getMoney();
		((TextView) findViewById(R.id.tv_balance)).setText("可用余额￥" + money.getBalance() + "元");
		initAutoTextAdapter();
		setTitle("提  现");
	}
	
	private void initAutoTextAdapter() {
		mLoginHistoryAdapter = new AutoTextAdapter(this, PRE_KEY_LOGIN_HISTORY);
		mEtAccountNum.setAdapter(mLoginHistoryAdapter);
		mEtAccountNum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no saved history the adapter holds one entry, because splitting an empty
				// string on newlines yields one empty string. Tapping the field therefore shows
				// the drop-down only when real history exists and the drop-down is not already
				// open.
				if (!mEtAccountNum.isPopupShowing() && mLoginHistoryAdapter.getCount() != 1) {
					mEtAccountNum.showDropDown();
				}
			}
		});
		
		mEtAccountNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				String picked = ((TextView)v).getText().toString();
				// The clear-history entry is a command row, not an account: the field is emptied
				// and the user is asked before the history is wiped.
				if (picked.equals(AutoTextAdapter.clearHistory)) {
					mEtAccountNum.setText("");
					clearLoginHistoryDialog();
				}
			}
		});
		
		BasicConfig basic = mOfferWallDataManager.getBasic();
		if (basic != null && basic.getPrizeList() != null) {
			BasicConfig.JPrize[] prize = basic.getPrizeList();
			// The wheel shows each prize's text in config order, so wheel index i maps to prize i.
			mPrizeList = new String[prize.length];
			for (int i = 0; i < prize.length; i++) {
				mPrizeList[i] = prize[i].getText();
			}
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, mPrizeList);
			adapter.setTextSize(18);
			mWvFigures.setVisibleItems(5);
			mWvFigures.setCyclic(false);
			mWvFigures.setViewAdapter(adapter);
			// The wheel starts on its second entry, which onClick turns into prize id "2".
			mWvFigures.setCurrentItem(1);
		}
	}
	
	
	private void clearLoginHistoryDialog() {
		// getParent() is non-null when this activity is embedded in another one; the dialog is
		// then built on that parent.
		AlertDialog d = (new AlertDialog.Builder(getParent() == null ? this : getParent()))
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("重要")
				.setMessage("确定清除账号记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mLoginHistoryAdapter.clear();
					}
				}).setNegativeButton("取消", null).create();
		d.show();
	}
	
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.btn_withdraw:
			if (mPrizeList == null || mPrizeList.length == 0) {
				break;
			}
			// amount is only the shown text. The id sent to the server is the wheel index plus
			// one: the int addition runs before the string join, so index 2 gives "3", not "21".
			final String amount = mPrizeList[mWvFigures.getCurrentItem()];
			final String num = mEtAccountNum.getText().toString();
			final String name = mEtAccountName.getText().toString();
			final String prizeId = mWvFigures.getCurrentItem() + 1 + "";
			// Both fields must be non-empty; no other format check is made here.
			if (name.length() < 1 || num.length() < 1) {
				MyToast.makeText(this, "请输入完整账号", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(num, name, amount, prizeId);
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	protected int getLayout() {
		return R.layout.activity_withdraw;
	}

	/**
	 * The parameter order (name, num, prizeId) differs from showDialog's and from
	 * getSubmitWithdrawRequest's (prizeId, num, name), so each call must match its own order.
	 */
	private void submitWithdraw(final String name, final String num, final String prizeId) {
		final SubmitWithdrawTask submitWithdrawTask = new SubmitWithdrawTask(
				mContext,
				APIHelper.getSubmitWithdrawRequest(prizeId, num, name));
		submitWithdrawTask.setCallback(new HandlerMessageTask.Callback() {

			public void onSuccess(HandlerMessageTask task, Object result) {
				// The reply is read from the task itself, not from the callback's result argument.
				OldApiRespMsg msg = submitWithdrawTask.getResult();
				if (msg != null && msg.getResult() == 1) {
					// The number is saved to history only after a successful withdrawal, and
					// finish() closes this form so it is not returned to after ApplyActivity
					// opens.
					mLoginHistoryAdapter.addWord(num);
					startActivity(new Intent(mContext, ApplyActivity.class));
					finish();
				} else if (msg != null && !StringUtils.isEmpty(msg.getErrormsg())) {
					MyToast.makeText(mContext, msg.getErrormsg(), Toast.LENGTH_SHORT).show();
				}
			}

			public void onFail(HandlerMessageTask task, Object result) {

			}
		});
		submitWithdrawTask.execute();
	}

	/**
	 * Shows the entered details for confirmation. Confirm closes the dialog and submits the
	 * request; cancel only closes the dialog.
	 */
	private void showDialog(final String num, final String name, final String amount,
			final String prizeId) {
		final Dialog dialog = new Dialog(this, R.style.dialog);

		dialog.setContentView(R.layout.dialog_transaction_details);
		TextView accountNum = (TextView)dialog.findViewById(R.id.tv_account_num);
		accountNum.setText(num);
		TextView accountName = (TextView)dialog.findViewById(R.id.tv_account_name);
		accountName.setText(name);
		TextView amountTv = (TextView)dialog.findViewById(R.id.tv_amount);
		amountTv.setText(amount);

		Button confirm = (Button) dialog.findViewById(R.id.btn_transaction_confirm);
		confirm.setOnClickListener(new View.OnClickListener() { // 确定

					public void onClick(View v) {
						dialog.dismiss();
						submitWithdraw(name, num, prizeId);

					}
				});

		Button cancel = (Button) dialog.findViewById(R.id.btn_transaction_cancel);
		cancel.setOnClickListener(new View.OnClickListener() { // 取消

					public void onClick(View v) {
						dialog.dismiss();

					}
				});

		dialog.show();
	}

}
