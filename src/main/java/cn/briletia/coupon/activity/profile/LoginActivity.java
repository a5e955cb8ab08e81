/*
 * Provides password login with an account field that autocompletes from a saved login history.
 * initViews wires the buttons and calls setupHistory to attach the history adapter and its
 * listeners. The login button validates the phone number and then the password before starting
 * PasswordLoginTask with a LoginCallback. Register and reset-password open child screens for a
 * result with request codes 1 and 2, and a RESULT_OK from either one closes this screen.
 */
package cn.briletia.coupon.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.adapter.AutoTextAdapter;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.task.PasswordLoginTask;
import cn.briletia.coupon.util.InputValidator;

public class LoginActivity extends BaseActivity {
    private ImageButton backButton;
    private Button registerButton, loginButton;
    private TextView resetPwdLink;
    /**
     * Package-private, like historyAdapter, so that the listener classes built with this activity
     * can reach the field and the adapter.
     */
    AutoCompleteTextView accountInput;
    private EditText passwordInput;
    AutoTextAdapter historyAdapter;

    private void setupHistory() {
        // The adapter is keyed by "pre_key_login_history".
        historyAdapter = new AutoTextAdapter(this, "pre_key_login_history");
        accountInput.setAdapter(historyAdapter);
        accountInput.setOnClickListener(new AccountClickListener(this));
        accountInput.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    final void clearLoginHistory() {
        // When this activity is embedded in a parent activity, the dialog is built on that parent;
        // otherwise it is built on this activity.
        new AlertDialog.Builder(getParent() == null ? this : getParent())
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle("重要")
                .setMessage("确定清除账号记录？")
                .setPositiveButton("确定", new ClearHistoryListener(this))
                .setNegativeButton("取消", null).create().show();
    }

    private boolean isInputValid() {
        // Short-circuits, so the password is validated only after the account passes the
        // phone-number check.
        return InputValidator.isValidPhone(this, accountInput.getText().toString())
                && InputValidator.isValidPassword(this, passwordInput.getText().toString());
    }

    @Override
    protected void initViews() {
        super.initViews();

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        
        accountInput = (AutoCompleteTextView) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.start_login_button);
        loginButton.setOnClickListener(this);
        resetPwdLink = (TextView) findViewById(R.id.forget_password_link);
        resetPwdLink.setOnClickListener(this);

        setupHistory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful registration or password reset also ends the login screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(final View v) {
        // The base class handles the click before the local cases below.
        super.onClick(v);

        if (v == backButton) {
            finish();
        } else if (v == loginButton) {
            // The texts are read before validation; isInputValid reads the fields again on its
            // own.
            String accountName = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (isInputValid()) {
                PasswordLoginTask task = new PasswordLoginTask(this, accountName, password);
                task.setCallback(new LoginCallback(this));
                task.execute();
            }
        } else if (v == registerButton) {
            // Request code 1 matches the registration case in onActivityResult; code 2 below
            // matches the password reset case.
            startActivityForResult(new Intent(this, RegisterActivity.class), 1);
        } else if (v == resetPwdLink) {
            startActivityForResult(new Intent(this, ResetPwdActivity.class), 2);
        }
    }
}
