/*
 * Screen where the user opens a bonus after accepting a user agreement. The agreement checkbox
 * starts checked and decides whether the open button is clickable. Pressing the button runs
 * SubmitBonusTask, and a reply with result 1 swaps the tips panel for the success panel showing
 * the amount. Any other reply shows the server message and closes the screen, as does a failed
 * request. The agreement text opens the terms page in WebViewActivity.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.task.SubmitBonusTask;

public class BonusActivity extends BaseActivity {
    
    private LinearLayout mLlTips;
    private RelativeLayout mRlSucc;
    private TextView mTvBonus;
    private Button mBtnOpenBonus;
    private TextView mTvAgreement;
    private CheckBox mCbAgreement;
    
    private static final String mTitle = "用户协议";
    /**
     * Starts with ServerApi.baseUrl() plus /, the prefix that BaseWebViewActivity.appendUrlParams
     * checks before adding its parameters.
     */
    private final String mUrl = cn.briletia.coupon.net.ServerApi.baseUrl() + "/coupon3.7/view/android/term.php";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        
        mLlTips = (LinearLayout) findViewById(R.id.ll_tips);
        mRlSucc = (RelativeLayout) findViewById(R.id.rl_bonus_success);
        mTvBonus = (TextView) findViewById(R.id.tv_bonus);
        mBtnOpenBonus = (Button) findViewById(R.id.btn_open_bonus);
        mBtnOpenBonus.setOnClickListener(this);
        mTvAgreement = (TextView) findViewById(R.id.tv_agreement);
        mTvAgreement.setOnClickListener(this);
        mCbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        // setChecked runs before the listener is attached, so the listener is not called now; the
        // button is already clickable because setOnClickListener made it so.
        mCbAgreement.setChecked(true);
        mCbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBtnOpenBonus.setClickable(true);
                    mBtnOpenBonus.setBackgroundResource(R.drawable.btn_bonus);
                } else {
                    // An unclickable button ignores clicks, so no submit can start until the box
                    // is checked again.
                    mBtnOpenBonus.setClickable(false);
                    mBtnOpenBonus.setBackgroundResource(R.drawable.btn_bonus_invalid);
                }
            }
        });
    }
    
    private void submitBonus() {
        final SubmitBonusTask bonusTask = new SubmitBonusTask(this);
        bonusTask.setCallback(new HandlerMessageTask.Callback() {
            
            @Override
            public void onSuccess(HandlerMessageTask task, Object t) {
                // A null reply changes nothing and leaves the screen open.
                OldApiRespMsg resp = bonusTask.getResp();
                if (resp != null) {
                    if (resp.getResult() == 1) {
                        // The amount gets the 元 suffix; a bonus of 5, for example, reads 5元.
                        mTvBonus.setText(bonusTask.getBonus() + "元");
                        mLlTips.setVisibility(View.INVISIBLE);
                        mRlSucc.setVisibility(View.VISIBLE);
                    } else {
                        MyToast.makeText(BonusActivity.this, resp.getErrormsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
            
            @Override
            public void onFail(HandlerMessageTask task, Object t) {
                finish();
            }
        });
        bonusTask.execute();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_close:
            finish();
            break;
            case R.id.btn_open_bonus:
            submitBonus();
            break;
            case R.id.tv_agreement:
            Intent intent = new Intent();
            intent.setClass(this, WebViewActivity.class);
            // extra_url is the same string as BaseWebViewActivity.EXTRA_URL.
            intent.putExtra("extra_url", mUrl);
            intent.putExtra("extra_title", mTitle);
            startActivity(intent);
            break;
            
            default:
            super.onClick(v);
            break;
        }
    }
}
