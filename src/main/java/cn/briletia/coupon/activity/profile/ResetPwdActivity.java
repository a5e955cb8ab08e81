/*
 * A two-step form driven by the password field's visibility. While the field is hidden, submit
 * sends reset_password for the phone, and success reveals the field and relabels the button. While
 * it is visible, submit logs in with phone and password. One TaskCallback handles both tasks and
 * tells them apart by type.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.task.AccountTask;
import cn.briletia.coupon.task.PasswordLoginTask;
import cn.briletia.coupon.util.InputValidator;
import cn.briletia.coupon.util.UserManager;

/**
 * Forgotten password: the server texts a new password; logging in with it opens the password
 * change without the old-password field, and ends the login screen (RESULT_OK).
 */
public class ResetPwdActivity extends BaseActivity implements TaskCallback {
    private EditText phoneInput, passwordInput;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final String phone = phoneInput.getText().toString();
        // Other clicks end here after the base handling. The phone is checked on both steps, and
        // it is final so the anonymous task can capture it.
        if (v != submitButton || !InputValidator.isValidPhone(this, phone)) {
            return;
        }
        ApiTask task;
        if (passwordInput.getVisibility() == View.VISIBLE) {
            task = new PasswordLoginTask(this, phone, passwordInput.getText().toString());
        } else {
            task = new AccountTask(this) {
                @Override
                protected Object load() throws Exception {
                    return call("reset_password", "phone=" + encode(phone));
                }
            };
        }
        task.setCallback(this);
        task.execute();
    }

    @Override
    public void onSuccess(ApiTask task, Object result) {
        if (task instanceof PasswordLoginTask) {
            UserManager.getInstance().login(this, ((PasswordLoginTask) task).getUserInfo());
            // The password just used is passed along in place of the old password that the change
            // screen would otherwise ask for.
            startActivity(new Intent(this, ChangePwdActivity.class).putExtra("_extra_no_old_pwd", passwordInput.getText().toString()));
            // Set before finish so the calling screen receives it.
            setResult(RESULT_OK);
            finish();
        } else {
            passwordInput.setVisibility(View.VISIBLE);
            submitButton.setText("登录");
        }
    }

    /**
     * Nothing changes on failure, so the form stays on its current step and can be submitted
     * again.
     */
    @Override
    public void onFail(ApiTask task, Object result) {
    }
}
