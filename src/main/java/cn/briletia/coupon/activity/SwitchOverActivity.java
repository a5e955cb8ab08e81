/*
 * Lets the user sign in to a different account. Clicking the login button checks the name and
 * password with Validater, then runs LoginTask with the trimmed name and an MD5 hex of the trimmed
 * password. A result code of 1 saves the same pair through OfferWallDataManager, shows a toast and
 * closes the screen. Any other code shows the server's error message in an alert dialog.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.CodecUtils;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.LoginTask;
import cn.briletia.coupon.util.Validater;

public class SwitchOverActivity extends BaseFrameActivity implements
		View.OnClickListener {

	private EditText mEtLoginName, mEtPwd;

	private Context mContext;

	private OfferWallDataManager mOfferWallDataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		mEtLoginName = (EditText) findViewById(R.id.et_login_name);
		mEtPwd = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		mOfferWallDataManager = OfferWallDataManager.getIns(mContext);
		setTitle("切换账户");
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_switchover;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			onLogInClick();
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * 登录
	 */
	private void onLogInClick() {
		final String userName = mEtLoginName.getText().toString();
		final String pwd = mEtPwd.getText().toString();
		boolean valid = Validater.validUserName(this, userName)
				&& Validater.validPassword(this, pwd);
		// Because && short-circuits, the password is checked only when the name passes.
		if (valid && userName != null && pwd != null) {
			// Both values are trimmed before hashing, so spaces typed around the password never
			// reach the server, and the same hash is sent and stored.
			final LoginTask loginTask = new LoginTask(mContext,
					APIHelper.getLoginParam(userName.trim(),
							CodecUtils.md5Hex(pwd.trim())));
			loginTask.setCallback(new HandlerMessageTask.Callback() {

				@Override
				public void onSuccess(HandlerMessageTask task, Object result) {
					OldApiRespMsg loginResp = loginTask.getResult();
					// A null response ends with no message, and the screen stays open.
					if (loginResp != null) {
						if (loginResp.getResult() == 1) {
							mOfferWallDataManager.updateUserInfo(userName.trim(),
									CodecUtils.md5Hex(pwd.trim()));
							MyToast.makeText(SwitchOverActivity.this, "登录成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SwitchOverActivity.this);
							String error = loginResp.getErrormsg();
							builder.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle("登录").setMessage(error)
									.setNegativeButton("确定", null);
							builder.show();
						}
					}
				}

				@Override
				public void onFail(HandlerMessageTask task, Object result) {
				}
			});
			loginTask.execute();
		} else {
			MyToast.makeText(mContext, "信息填写不正确").show();
		}
	}

}
