/*
 * Lets the user bind a phone number by requesting a verification code and then submitting it. The
 * phone field is prefilled from the KEY_PHONE preference. The code button validates the number,
 * starts the countdown on itself and runs GetCodeTask, and the next button validates both number
 * and code before running VerifyCodeTask. Only a verify reply with result 1 saves the number to
 * KEY_PHONE and to the cached UserMoney in OfferWallDataManager, then closes the screen.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.model.UserMoney;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.GetCodeTask;
import cn.briletia.coupon.task.VerifyCodeTask;
import cn.briletia.coupon.util.DefaultProperties;
import cn.briletia.coupon.widget.CountDownTextView;

/**
 * 绑定手机号
 */

public class BinDingPhoneActivity extends BaseFrameActivity {
    
    private CountDownTextView mAuthCode;
    private TextView mNext;
    private EditText mPhone;
    private EditText mCode;

    /**
     * Preference key for the last bound phone number, read to prefill the field and written after
     * a successful bind.
     */
    public static final String KEY_PHONE = "key_phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initElement();
    }
    private void initElement(){
        setTitle("绑定手机号");
        mNext = (TextView) findViewById(R.id.tv_next);
        mAuthCode = (CountDownTextView) findViewById(R.id.tv_auth_code);
        mPhone = (EditText) findViewById(R.id.et_phone);
        mCode = (EditText) findViewById(R.id.et_code);
        mNext.setOnClickListener(this);
        mAuthCode.setOnClickListener(this);

        String phone = DefaultProperties.getStringPref(this, KEY_PHONE);
        // An empty or missing preference leaves the field as the layout defines it.
        if (!StringUtils.isEmpty(phone)) {
            mPhone.setText(phone);
        }
    }
    
    @Override
    protected int getLayout() {
        return R.layout.activity_binding_phone;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_auth_code:
            getCode();
            break;
            case R.id.tv_next:
            toNext();
            break;
            
            default:
            super.onClick(v);
            break;
        }
        
    }
    
    /**
     * The countdown starts with 90 before the request is sent; onFail stops it so the user can ask
     * again, while onSuccess leaves it running.
     */
    private void getCode() {
        if (checkLegalInput()) {
            GetCodeTask codeTask = new GetCodeTask(this,
                    APIHelper.getSendCodeParam(mPhone.getText().toString()));
            codeTask.setCallback(new HandlerMessageTask.Callback() {
                @Override
                public void onSuccess(HandlerMessageTask task, Object t) {
                }
                
                @Override
                public void onFail(HandlerMessageTask task, Object t) {
                    mAuthCode.stopCountDown();
                }
            });
            mAuthCode.startCountDown(90);
            codeTask.execute();
        }
    }
    
    /**
     * Shows one toast for the first failing rule, empty first and then format, and returns false;
     * returns true only when StringUtils.isValidPhoneNumber accepts the text.
     */
    private boolean checkLegalInput() {
        if (StringUtils.isEmpty(mPhone.getText() + "")) {
            MyToast.makeText(this, "手机号不能为空").show();
        } else if (!StringUtils.isValidPhoneNumber(mPhone.getText() + "")) {
            MyToast.makeText(this, "手机号格式错误").show();
        } else {
            return true;
        }
        return false;
    }
    
    /**
     * The phone is checked before the code, so an empty code is reported only for a number that
     * already passed.
     */
    private void toNext() {
        if (checkLegalInput()) {
            if (StringUtils.isEmpty(mCode.getText().toString())) {
                MyToast.makeText(this, "验证码不能为空").show();
            } else {
                final VerifyCodeTask codeTask = new VerifyCodeTask(this,
                        APIHelper.getVerifyCodeParam(mPhone.getText().toString(),mCode.getText().toString()));
                codeTask.setCallback(new HandlerMessageTask.Callback() {
                    @Override
                    public void onSuccess(HandlerMessageTask task, Object t) {
                        OldApiRespMsg resp = codeTask.getResult();
                        // A missing reply or any result other than 1 counts as failure and keeps
                        // the screen open.
                        if (resp == null || resp.getResult() != 1) {
                            MyToast.makeText(BinDingPhoneActivity.this, "绑定失败").show();
                            return;
                        }
                        MyToast.makeText(BinDingPhoneActivity.this, "绑定成功").show();
                        DefaultProperties.setStringPref(BinDingPhoneActivity.this, KEY_PHONE, mPhone.getText() + "");
                        OfferWallDataManager config = OfferWallDataManager.getIns(BinDingPhoneActivity.this);
                        UserMoney userMoney = config.getMoney();
                        // With no cached UserMoney a new one is created, so the bound number is
                        // still cached.
                        if (userMoney == null) {
                            userMoney = new UserMoney();
                        }
                        userMoney.phone = mPhone.getText() + "";
                        config.updateCachedMoney(userMoney);
                        finish();
                    }

                    // A failed request leaves the screen open with no message.
                    @Override
                    public void onFail(HandlerMessageTask task, Object t) {
                    }
                });
                codeTask.execute();
            }
        }
    }
    
}
