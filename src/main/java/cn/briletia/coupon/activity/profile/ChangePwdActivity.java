/*
 * Lets a logged-in user change the account password. initViews finishes the screen when nobody is
 * logged in. Otherwise it shows the account name and either prefills and hides the old-password
 * field from the "_extra_no_old_pwd" intent extra, or shows that field for typing. onClick checks
 * the new password and its confirmation, then starts ChangePasswordTask with a
 * ChangePasswordCallback bound to this activity.
 */
package cn.briletia.coupon.activity.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.task.ChangePasswordTask;
import cn.briletia.coupon.util.InputValidator;
import cn.briletia.coupon.util.UserInfo;
import cn.briletia.coupon.util.UserManager;

public class ChangePwdActivity extends BaseActivity {
    private TextView accountView;
    private EditText oldPwdInput, newPwdInput, confirmPwdInput;
    private Button cancelButton, submitButton;
    private ImageButton backButton;
    private UserInfo account;
    private String oldPassword;
    
    @Override
    protected void initViews() {
        super.initViews();

        // Returning here leaves every view field unassigned, so none of this screen's buttons gets
        // a listener from this method.
        if (!UserManager.getInstance().isLoggedIn(this)) {
            finish();
            return;
        }

        // When set, the old password is already known and its field is hidden.
        oldPassword = getIntent().getStringExtra("_extra_no_old_pwd");
        account = UserManager.getInstance().getUserInfo(this);

        accountView = (TextView) findViewById(R.id.tv_account);
        accountView.setText(this.account.account);
        oldPwdInput = (EditText) findViewById(R.id.et_old_pwd);
        // With the extra present, the hidden field still carries the old password, because onClick
        // reads the value from that field.
        if (oldPassword != null) {
            oldPwdInput.setText(oldPassword);
            oldPwdInput.setVisibility(View.GONE);
        } else {
            oldPwdInput.setVisibility(View.VISIBLE);
        }
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_confirm_pwd);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.ok_button);
        submitButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pwd;
    }
    
    @Override
    public void onClick(final View v) {
        // The base class handles the click before the back, cancel and submit cases below.
        super.onClick(v);

        if (v == backButton) {
            finish();
        } else if (v == cancelButton) {
            finish();
        } else if (v == submitButton) {
            final String account = this.account.account;
            // The old password is passed on as typed or as prefilled; only the new password and
            // its confirmation are validated here.
            final String oldPassword = oldPwdInput.getText().toString();
            final String newPassword = newPwdInput.getText().toString();
            final String confirmPwd = confirmPwdInput.getText().toString();
            
            // The && short-circuits, so the confirmation is checked only after the new password
            // passes isValidPassword.
            if (InputValidator.isValidPassword(this, newPassword) &&
                    InputValidator.isPasswordConfirmed(this, newPassword, confirmPwd)) {

                ChangePasswordTask task = new ChangePasswordTask(this, account, oldPassword, newPassword);
                task.setCallback(new ChangePasswordCallback(this));
                task.execute();
            }
        }
    }
}
