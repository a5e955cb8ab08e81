/*
 * Collects feedback text and a contact field that is prefilled from the saved contact. Both are
 * sent when the title bar's right button is pressed. The text is checked first, and only text that
 * passes starts a FeedbackTask whose callback is this activity.
 */
package cn.briletia.coupon.activity;

import android.widget.EditText;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.AppUtil;

public class Feedback extends BaseActivity implements TaskCallback {
	private EditText contentInput, contactInput;
	
	@Override
	protected void initViews() {
		super.initViews();
		contentInput = (EditText) findViewById(R.id.feedback_content_text);
		contactInput = (EditText) findViewById(R.id.feedback_contact_text);
		
		String contact = AppUtil.getContact(this);
		contactInput.setText(contact);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.feedback;
	}
	
	@Override
	protected void onRightButtonClick() {
		String content = contentInput.getText().toString();
		String contact = contactInput.getText().toString();
		if (checkContent(content)) {
			FeedbackTask task = new FeedbackTask(this, content, contact);
			task.setCallback(this);
			task.execute();
		}
	}
	
	@Override
	public void onSuccess(ApiTask task, Object result) {
		// Only a successful send closes the screen. onFail does nothing, so the typed text stays
		// and the user can press the button again.
		finish();
	}

	@Override
	public void onFail(ApiTask task, Object result) {
	}
	
	private boolean checkContent(String content) {
		// Accepts 2 to 300 characters inclusive. For example, "a" is rejected with a toast, "ab"
		// passes, and a 301-character text is rejected as too long.
		if (content == null || content.length() < 2) {
			CommonToast.makeText(this, "最少输入两个字").show();
			return false;
		} else if (content.length() > 300) {
			CommonToast.makeText(this, "太长了吧。。。").show();
			return false;
		}
		return true;
	}
}
