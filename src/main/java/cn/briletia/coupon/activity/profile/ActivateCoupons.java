/*
 * Runs a two-step coupon activation for the logged-in account. setMode switches the one input
 * field, the submit button text and the two layouts between mode 1 (the field is locked to the
 * account number and submit sends a code request) and mode 2 (the field is empty and submit sends
 * the received code). onClick reads the stored mode to choose between SendCodeTask and
 * ActivateCodeTask. setMode uses views that initViews assigns, so those views must exist before
 * onCreate calls setMode(1).
 */
package cn.briletia.coupon.activity.profile;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.util.PhoneUtils;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.util.InputValidator;
import cn.briletia.coupon.util.UserInfo;
import cn.briletia.coupon.util.UserManager;

public class ActivateCoupons extends BaseActivity {
    private EditText codeInput;
    private Button submitButton;
    private int mode;
    private TextView serviceHotline;
    private View codeLayout, smsLayout;
    
    // Mode 1 requests an activation code for the account, mode 2 submits the received code.
    final void setMode(final int m) {
        // Without user info the screen finishes and no view is touched, so the mode stays at its
        // previous value.
        final UserInfo info = UserManager.getInstance().getUserInfo(this);

        if (info == null) {
            finish();
        } else {
            this.mode = m;

            // Both layouts are hidden first so that at most one is visible afterwards; a mode
            // other than 1 or 2 is still stored but leaves both hidden.
            codeLayout.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);

            switch (mode) {
                case 1:
                    codeLayout.setVisibility(View.VISIBLE);

                    submitButton.setText("获取激活码");
                    // The account is prefilled and locked, so the number validated and sent in
                    // mode 1 is always the account itself.
                    codeInput.setText(info.account);
                    codeInput.setEnabled(false);
                    codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;

                case 2:
                    smsLayout.setVisibility(View.VISIBLE);

                    submitButton.setText("提交");
                    // The field is cleared so that the account text from mode 1 is not submitted
                    // as an activation code.
                    codeInput.setText("");
                    codeInput.setEnabled(true);
                    codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    codeInput.setHint("短信已发送，请输入您收到激活码");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMode(1);
    }

    @Override
    protected void initViews() {
        super.initViews();

        submitButton = (Button) findViewById(R.id.submit_button);
        codeInput = (EditText) findViewById(R.id.et_account);

        serviceHotline = (TextView) findViewById(R.id.service_hotline);
        serviceHotline.setText("客服电话：" + getString(R.string.service_hotline));
        // A tap on the hotline reaches this activity's onClick, which dials through the
        // service_hotline case.
        serviceHotline.setOnClickListener(this);

        codeLayout = findViewById(R.id.code_layout);
        smsLayout = findViewById(R.id.sms_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate_coupons;
    }
    
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                onBackPressed();
                break;
            
            case R.id.submit_button:
                final String inputStr = codeInput.getText().toString();

                if (mode == 1) {
                    // Mode 1 checks the locked account text as a phone number before the code
                    // request is sent.
                    if (InputValidator.isValidPhone(this, inputStr)) {
                        final SendCodeTask task = new SendCodeTask(this, inputStr);
                        task.setCallback(new SendCodeCallback(this));
                        task.execute();
                    } else {
                        // An invalid number returns here, so super.onClick(v) at the end is
                        // skipped for this tap.
                        return;
                    }
                } else if (mode == 2) {
                    // Only an empty string can reach this branch, because toString() on the field
                    // text does not give null; a toast is shown and super.onClick(v) is skipped.
                    if (inputStr == null || inputStr.length() == 0) {
                        CommonToast.makeText(this, "请输入激活码").show();
                        return;
                    } else {
                        final ActivateCodeTask task = new ActivateCodeTask(this, inputStr);
                        // Sets the message text for result code 1, which this code treats as a
                        // successful activation.
                        task.setCodeMsg(1, "激活成功");
                        task.setCallback(new ActivateCallback(this));
                        task.execute();
                    }
                }
                break;

            case R.id.service_hotline:
                PhoneUtils.dial(this, getString(R.string.service_hotline));
                break;

            default:
                break;
        }

        // Runs for every click except the two early returns in the submit case.
        super.onClick(v);
    }
}
