/*
 * Shows the installed version name and, from the VersionInfo held by AppDataManager, either the
 * new version's title, description and an update button, or an up-to-date message with the button
 * hidden. All of this is set once, in initViews.
 */
package cn.briletia.coupon.activity;

import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.api.model.VersionInfo;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.AppDataManager;

public class UpdateActivity extends BaseActivity {
	private TextView currentVersionText;
	private LinearLayout updateLayout;
	private TextView updateTitleText;
	private TextView updateContentText;
	private Button updateButton;

	@Override
	protected void initViews() {
		super.initViews();

		this.currentVersionText = (TextView) this.findViewById(R.id.current_version_text);
		this.updateLayout = (LinearLayout) this.findViewById(R.id.update_layout);
		this.updateTitleText = (TextView) this.findViewById(R.id.update_title_text);
		this.updateContentText = (TextView) this.findViewById(R.id.update_content_text);
		this.updateButton = (Button) this.findViewById(R.id.update_button);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup throws, the error is logged and the version text keeps
			// whatever the layout gave it.
			currentVersionText.setText("当前版本V" + packageInfo.versionName);
		} catch (Exception e) {
			Log.i("UpdateActivity", "", e);
		}

		VersionInfo info = AppDataManager.getInstance(this).getVersionInfo();
		// Any nonzero updateFlag counts as an available update. The button is shown and bound to
		// an UpdateClickListener holding this same info.
		if (info.updateFlag != 0) {
			updateButton.setVisibility(View.VISIBLE);
			updateTitleText.setText("推出新版本V" + info.version);
			updateContentText.setText(info.description);
			updateButton.setOnClickListener(new UpdateClickListener(this, info));
		} else {// 不需要升级
			updateButton.setVisibility(View.GONE);
			updateTitleText.setText("当前为最新版本");
			updateContentText.setText("");
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.update;
	}

}
