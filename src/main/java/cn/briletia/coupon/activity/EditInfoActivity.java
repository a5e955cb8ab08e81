/*
 * Lets the user replace the account's name and password from a form, after a confirmation dialog.
 * submitRequest checks the inputs, then sends an UpdateUserInfoTask carrying the new and the
 * stored old credentials. Its callback writes the accepted name and hashed password into
 * OfferWallDataManager and closes the screen. A rejected request shows the server's error message
 * instead. The switch button leaves for SwitchOverActivity.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.CodecUtils;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.UpdateUserInfoResp;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.UpdateUserInfoTask;
import cn.briletia.coupon.util.Validater;

public class EditInfoActivity extends BaseFrameActivity implements View.OnClickListener {
	
	private Context mContext;
	
	private EditText mEtNewName;
	private EditText mEtPwd;
	private EditText mEtPwdConf;
	private Button mBtnConfirm;
	private Button mBtnSwitchOver;
	
	/**
	 * Shared source of the stored UserInfo and the place where accepted credentials are saved.
	 */
	private OfferWallDataManager mOfferWallDataManager;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_editinfo;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mEtNewName = (EditText) findViewById(R.id.et_nickname);
		mEtPwd = (EditText) findViewById(R.id.et_password);
		mEtPwdConf = (EditText) findViewById(R.id.et_password_confirm);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnSwitchOver = (Button) findViewById(R.id.btn_switch);
		mBtnConfirm.setOnClickListener(this);
		mBtnSwitchOver.setOnClickListener(this);
		mOfferWallDataManager = OfferWallDataManager.getIns(mContext);
		setTitle("完善账户");
	}
	
	/**
	 * Passwords leave the device only as MD5 hex, for both the new value and the stored old one.
	 * When no UserInfo is stored, the old name and password are sent as null.
	 */
	private void submitRequest() {
		String newUserName = mEtNewName.getText().toString();
		String newPwd = CodecUtils.md5Hex(mEtPwd.getText().toString());
		UserInfo userInfo = mOfferWallDataManager.getUserInfo();
		String oldUserName = userInfo == null ? null : userInfo.getUsername();
		String oldPwd = userInfo == null ? null : userInfo.getPwd();
		
		// The checks run in order (password, repeat match, user name) and stop at the first
		// failure. Any Validater feedback therefore concerns only one field, followed by the
		// general toast.
		boolean valid = Validater.validPassword(this, mEtPwd.getText().toString()) 
				&& Validater.validPasswordRepeat(this, mEtPwd.getText().toString(), mEtPwdConf.getText().toString())
				&& Validater.validUserName(this, mEtNewName.getText().toString());
		if (!valid) {
			MyToast.makeText(mContext, "信息填写不正确").show();
		} else {
			final UpdateUserInfoTask infoTask = new UpdateUserInfoTask(mContext, APIHelper.getUpdateUserInfoParam(newUserName, newPwd, oldUserName, oldPwd));
			infoTask.setCallback(new HandlerMessageTask.Callback() {
				@Override
				public void onSuccess(HandlerMessageTask task, Object t) {
					// The response is read from the task, not from the callback's Object argument.
					// A null result ends the callback silently.
					UpdateUserInfoResp result = infoTask.getResult();
					if (result != null) {
						// A result code of 1 is the only one that updates local data. Any other
						// code keeps the screen open and shows getErrormsg in an alert.
						if (result.getResult() == 1) {
	                		try {
	                			// The fields are read and hashed again when the callback runs.
	                			// Whatever they hold at that moment is what gets stored locally.
	                			String usrName = mEtNewName.getText().toString();
		                    	String pwd = CodecUtils.md5Hex(mEtPwd.getText().toString());
		                    	mOfferWallDataManager.updateUserInfo(usrName, pwd);
		                    	finish();
	                		} catch (Exception e) {
	                			MyToast.makeText(EditInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
	                		}
	                    } else {
		                    String errorMsg = result.getErrormsg();
	                    	AlertDialog.Builder builder = new AlertDialog.Builder(EditInfoActivity.this);
							builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("修改账户")
							.setMessage(errorMsg).setNegativeButton("确定", null);
							builder.show();
	                    }
					}
				}
				
				@Override
				public void onFail(HandlerMessageTask task, Object t) {
				}
			});
			infoTask.execute();
		}
	}

	/**
	 * Confirm does not submit directly; submitRequest runs only from the dialog's positive button.
	 * Clicks on other views go to BaseFrameActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("修改账户")
			.setMessage("确定修改账户？").setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					submitRequest();
				}
			}).setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.btn_switch:
			Intent i = new Intent(this, SwitchOverActivity.class);
			startActivity(i);
			// Finishing here takes this screen off the back stack, so Back from SwitchOverActivity
			// does not return to the form.
			finish();
			break;
		default:
			super.onClick(v);
		}
	}

}
