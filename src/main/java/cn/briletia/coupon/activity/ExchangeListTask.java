/*
 * Loads and shows the list of other apps on the more page. ExchangeListTask fetches the list and,
 * on success, parses it into an ExchangeResult that the caller reads through getResult.
 * ExchangeAdapter turns its items into rows with icon, name and description.
 * DownloadConfirmListener hands a chosen app's URL to DownloadAgent.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solsalio.common.DownloadAgent;

import cn.briletia.api.model.ExchangeItem;
import cn.briletia.api.model.ExchangeResult;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.task.CouponTask;

import java.util.List;

/** The more-apps list (old/apps). */
class ExchangeListTask extends CouponTask {
	/**
	 * Stays null until a load returns code 1.
	 */
	private ExchangeResult result;

	ExchangeListTask(Context context, MoreActivity activity) {
		super(context);
	}

	ExchangeResult getResult() {
		return result;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject o = request("apps", "");
		if (o.getIntValue("result") == 1) {
			// The "data" field is parsed from its string form; any other code leaves result as it
			// was.
			result = JSON.parseObject(o.getString("data"), ExchangeResult.class);
		}
		// The server's code is the task's result, so the caller can tell success (1) from failure.
		return o.getIntValue("result");
	}
}

/** Rows of the more-apps list: icon, name, description. */
class ExchangeAdapter extends BaseAdapter {
	private final Context context;
	private final List<ExchangeItem> apps;

	ExchangeAdapter(Context context, MoreActivity activity, List<ExchangeItem> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The row is inflated against the parent without attaching, so it keeps its layout
			// parameters. Reused rows have every field set again below.
			view = LayoutInflater.from(context).inflate(R.layout.more_item, parent, false);
		}
		ExchangeItem app = apps.get(position);
		((TextView) view.findViewById(R.id.title)).setText(app.name);
		((TextView) view.findViewById(R.id.detail_content)).setText(app.description);
		((AsyncImageView) view.findViewById(R.id.icon)).setImageUrlAndLoad(app.icon);
		return view;
	}
}

/** The confirmed download of an app: DownloadingService fetches it with a progress notification. */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private final MoreActivity activity;
	private final ExchangeItem app;

	DownloadConfirmListener(MoreActivity activity, ExchangeItem app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Constructing the agent is the whole action; the instance is not kept here.
		new DownloadAgent(activity, app.url);
	}
}
