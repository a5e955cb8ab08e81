/*
 * Drives the settings screen, which covers city choice, the message list, the update check and the
 * about page, plus the "new" badges for messages and versions. On creation it starts an update
 * check and a message download. Their callbacks store the results and call initIndicator, which
 * works out both badges from preferences and reports them to the host activity through
 * SettingInfoUpdateListener. The badge state lives in DefaultProperties preferences, and attaching
 * fails unless the host activity implements the listener.
 */
package cn.briletia.coupon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.location.CityHolder;
import cn.briletia.common.location.ICity;
import cn.briletia.common.util.IntentUtil;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.db.MessageHandler;
import cn.briletia.coupon.model.MessageList;
import cn.briletia.coupon.model.NewVersion;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.CheckUpdateTask;
import cn.briletia.coupon.task.QueryMessageListTask;
import cn.briletia.coupon.util.DefaultProperties;
import cn.briletia.common.util.StringUtils;

public class SettingFragment extends BaseFragment implements BaseActivity.RefreshFragment{
	private TextView  mCityText;
	private View mUpdate;
	private View mMessage;
	private View mLocation;
	private View mMessageNew;
	private View mVersionNew;
	private View mAbout;
	private MessageHandler mMessageHandler;
	private MessageList mMessageList;
	private QueryMessageListTask mMessageTask;
	private SettingInfoUpdateListener mListener;
	private boolean mIsHasNewMessage;
	private boolean mIsNeedUpdate;
	
	public static final String KEY_IS_MESSAGE_CLICK = "key_is_message_click";
	public static final String KEY_IS_UPDATE_CLICK = "key_is_update_click";
	public static final String KEY_IS_UPDATE_TIME = "key_is_update_time";
	@Override
	protected int getLayout() {
		return R.layout.fragment_setting;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both requests start before the view is built. Their results reach the views only through
		// initIndicator once the callbacks run.
		checkUpdate(false);
		getMessageList();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof SettingInfoUpdateListener)) {
			throw new RuntimeException("activity must implement interface SettingInfoUpdateListener");
		}
		mListener = (SettingInfoUpdateListener) activity;
	}
	
	@Override
	protected void initElement() {
		super.initElement();
		mMessageHandler = new MessageHandler(getActivity());
		setTitle(R.drawable.img_title_setting);
		mMessageNew = findViewById(R.id.iv_message_new);
		mVersionNew = findViewById(R.id.iv_version_new);
		mLocation = findViewById(R.id.ll_location);
		mMessage = findViewById(R.id.ll_message);
		mUpdate = findViewById(R.id.ll_update);
		mAbout = findViewById(R.id.ll_about);
		mCityText = (TextView) findViewById(R.id.tv_city);
		
		mLocation.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		mAbout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_location:
			toChooseCity();
			break;
		case R.id.ll_message:
			// Marking messages as seen before calling initIndicator hides the message badge and
			// reports the change before the list screen opens.
			DefaultProperties.setBoolPref(getActivity(), KEY_IS_MESSAGE_CLICK, true);
			initIndicator();
			startActivity(new Intent(getActivity(), MessageListActivity.class));
			break;
		case R.id.ll_update:
			// The version badge is hidden at once. The clicked flag is saved only when an update
			// is known to be available, so a tap with no pending update does not suppress a later
			// badge.
			mVersionNew.setVisibility(View.INVISIBLE);
			if (mIsNeedUpdate) {
				DefaultProperties.setBoolPref(getActivity(), KEY_IS_UPDATE_CLICK, true);
			}
			checkUpdate(true);
			break;
		case R.id.ll_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	private void getMessageList() {
		// A query that is still running is left to finish rather than duplicated.
		if (mMessageTask != null && mMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} 
		mMessageTask = new QueryMessageListTask(getActivity(), APIHelper.getMessageListParam());
		mMessageTask.setCallback(new HandlerMessageTask.Callback() {
			
			@Override
			public void onSuccess(HandlerMessageTask task, Object result) {
				mMessageList = mMessageTask.getResult();
				// A positive count from the batch insert means new messages were stored, so the
				// seen flag is cleared and the message badge will show.
				if (mMessageHandler.insertBatch(mMessageList) > 0) {
					DefaultProperties.setBoolPref(getActivity(), KEY_IS_MESSAGE_CLICK, false);
				}
				initIndicator();
			}
			
			@Override
			public void onFail(HandlerMessageTask task, Object resultCode) {
				
			}
		});
		mMessageTask.execute();
	}
	
	private void checkUpdate(final boolean showToast) {
		final CheckUpdateTask updateTask = new CheckUpdateTask(getActivity(), APIHelper.getCheckVersionParam());
		// A manual check shows a progress dialog and, when no update is needed, a toast. The
		// silent check from onCreate shows neither.
		updateTask.setShowProgessDialog(showToast);
		updateTask.setCallback(new HandlerMessageTask.Callback() {
			
			@Override
			public void onSuccess(HandlerMessageTask task, Object result) {
				NewVersion version = updateTask.getResult();
				if (version != null && version.isNeed_update()) {
					showUpdateDialog(version.getDownload_url(), version.getRelease_note());
					mIsNeedUpdate = true;
					// The time at which a pending update was last found drives the one-day badge
					// reset in initIndicator.
					DefaultProperties.setLongPref(getActivity(), KEY_IS_UPDATE_TIME, System.currentTimeMillis());
				} else {
					mIsNeedUpdate = false;
					if (showToast) {
						MyToast.makeText(getActivity(), "当前已经是最新版本").show();
					}
				}
				initIndicator();
			}
			
			@Override
			public void onFail(HandlerMessageTask task, Object resultCode) {
				
			}
		});
		updateTask.execute();
	}
	
	private void initIndicator() {
		if (getActivity() != null) {
			// The seen flag defaults to true, so no message badge shows until a message download
			// has cleared it.
			mIsHasNewMessage = !DefaultProperties.getBoolPref(getActivity(), KEY_IS_MESSAGE_CLICK, true);
			mMessageNew.setVisibility(mIsHasNewMessage ? View.VISIBLE : View.INVISIBLE);
			long lastUpdateTime = DefaultProperties.getLongPref(getActivity(), KEY_IS_UPDATE_TIME);
			// 24 * 60 * 60 * 1000L is 86,400,000 ms. Once more than a day has passed since an
			// update was last found, the clicked flag is reset, so the version badge shows again
			// while mIsNeedUpdate is true.
			if ((System.currentTimeMillis() - lastUpdateTime) > 24 * 60 * 60 * 1000L) {
				DefaultProperties.setBoolPref(getActivity(), KEY_IS_UPDATE_CLICK, false);
			}
			boolean isClicked = DefaultProperties.getBoolPref(getActivity(), KEY_IS_UPDATE_CLICK);
			mVersionNew.setVisibility(mIsNeedUpdate && !isClicked ? View.VISIBLE : View.INVISIBLE);
			if (mListener != null) {
				// The first argument is the new-message flag and the second is the version-badge
				// flag, the same values used for the two badges above.
				mListener.onSettingInfoUpdate(mIsHasNewMessage, mIsNeedUpdate && !isClicked);
			}
		}
	}

	private void showUpdateDialog(final String download_url, String msg) {
		// Without a download URL there is nothing to open, so no dialog is shown. An empty release
		// note falls back to a default message.
		if (getActivity() == null || StringUtils.isEmpty(download_url)) {
			return;
		}
		if (StringUtils.isEmpty(msg)) {
			msg = "点击下载升级到最新版本";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("有新的升级").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IntentUtil.startWeb(getActivity(), download_url);
			}
		}).setNegativeButton("取消", null);
		// A dialog shown on a finishing activity has no valid window to attach to, so it is
		// skipped in that case.
		if (!getActivity().isFinishing()) {
			builder.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public static final int REQUEST_CITY_CODE = 100;
	private void toChooseCity() {
		if(getActivity() != null){
			Intent intent = new Intent(getActivity(), ChooseSelectedCity.class);
			// The request goes through the activity, so the chosen city comes back in the
			// activity's onActivityResult under code 100, not in this fragment's.
			getActivity().startActivityForResult(intent, REQUEST_CITY_CODE);
		}
	}

	@Override
	public void refresh() {
		// With no selected city, the label is set to an empty string. The null check covers a
		// refresh that runs while the view is not bound.
		ICity city = CityHolder.getInstance(getActivity()).getSelectedCity();
		String cityName = city == null ? "" : city.getCity();
		if (mCityText != null) {
			mCityText.setText(cityName);
		}
	}
	
	public interface SettingInfoUpdateListener{
		public void onSettingInfoUpdate(boolean... isNew);
	}
}
