/*
 * Shows more apps fetched by ExchangeListTask, in one of two ways chosen by the result's method
 * value. Method 0 hands the root layout and list view to an ExchangeViewManager; method 1 fills
 * the list through ExchangeAdapter. Tapping a list item asks for confirmation and passes the
 * chosen item to DownloadConfirmListener. The task is kept in a field because both the success
 * callback and item clicks read its result.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.api.model.ExchangeItem;
import cn.briletia.api.model.ExchangeResult;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.R;

import com.solsalio.controller.ExchangeDataService;
import com.solsalio.view.ExchangeViewManager;

import java.util.List;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener, TaskCallback {
	private ListView listView;
	
	private ExchangeAdapter appAdapter;
	
	private ExchangeListTask appListTask;
	
	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.app_list);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.more;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appListTask = new ExchangeListTask(this, this);
		appListTask.setCallback(this);
		appListTask.execute();
	}
	
	@Override
	public void onSuccess(ApiTask task, Object result) {
		// parse
		ExchangeResult data = appListTask.getResult();
		// The result comes from the stored task, not from the result argument. A method value
		// other than 0 or 1 shows nothing.
		if (data.getMethod() == 0) {
			showExchangeView();
		} else if (data.getMethod() == 1) {
			showAppList(data.getApps());
		}
	}
	
	@Override
	public void onFail(ApiTask task, Object result) {
		
	}
	
	private void showAppList(List<ExchangeItem> appList) {
		// With a null list no adapter or click listener is set, so the list stays empty.
		if (appList != null) {
			appAdapter = new ExchangeAdapter(this, this, appList);
			listView.setAdapter(appAdapter);
			listView.setOnItemClickListener(this);
		}
	}
	
	private void showExchangeView() {
		ExchangeDataService service = new ExchangeDataService();
		ExchangeViewManager manager = new ExchangeViewManager(this, service);
		manager.addView((ViewGroup) findViewById(R.id.more_activity_root), listView);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == listView) {
			// position indexes the same app list the adapter was built from, so rows and items
			// match one to one.
			final ExchangeItem app = appListTask.getResult().getApps().get(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否要下载该应用？");
			builder.setPositiveButton("确定", new DownloadConfirmListener(this, app));
			// A null listener means the negative button only closes the dialog.
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}
}
