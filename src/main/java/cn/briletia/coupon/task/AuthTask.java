/*
 * Runs a network call on a background thread through the abstract process(), catching its
 * exceptions and turning the outcome into a result code. A server error body from APIException is
 * kept in mError, and handleErrorCode posts its message to a Handler that shows a toast and
 * decides whether to run again. Subclasses put the request in process() and read getErrorCode()
 * after the task ends.
 */
package cn.briletia.coupon.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.widget.LoadingDialog;

/**
 * 封装网络行为，按错误码决定是否重试
 */
public abstract class AuthTask extends HandlerMessageTask {
    private static final String TAG = "AuthTask";
    protected Context mContext;
    /**
     * Error body of the latest failed attempt; it is cleared at the start of every attempt, so it
     * only reflects the last one.
     */
    protected OldApiRespMsg mError;
    private static final int MAX_RETRY_TIMES = 3;
    private int mTryTimes = 0;

    public AuthTask(Context context) {
        super(context);
        mContext = context;
        setShowCodeMsg(true);
        setCodeMsg(-1, "哎呀，网络好像不太好，检查一下吧");
        // Allows at most three attempts: each retry decrements first, so counts of 2 and 1 retry
        // and 0 stops.
        mTryTimes = MAX_RETRY_TIMES;
    }

    @Override
    protected final Object doInBackground(Void... params) {
        return runTask();
    }

    protected abstract Object process() throws APIException, CustomException;

    protected Object runTask() {
        mError = null;
        boolean retry = false;

        try {
            return process();
        } catch (APIException ae) {
            mError = ae.getError();
            Log.d(TAG, "request api failed. error resp = " + mError);
            if (mError != null)
                retry = handleErrorCode(mError.getResult());
        } catch (CustomException ce) {
            Log.d(TAG, "request api failed. ce=", ce);
        } catch (Exception e) {
            Log.v(TAG, "task running fail. ", e);
        }

        // Recurses for a retry; otherwise returns -1 when no server error was captured, else that
        // error's result code.
        return retry && --mTryTimes > 0 ? runTask() : mError == null ? -1 : mError.getResult();
    }

    /**
     * Always returns false here, so no retry happens unless a subclass overrides it.
     */
    protected boolean handleErrorCode(int code) {
        if (mError != null && StringUtils.isNotEmpty(mError.getErrormsg())) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = mError.getErrormsg();
            mHandler.sendMessage(msg);
        }

        return false;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    MyToast.makeText(mContext, (String) msg.obj).show();
                    break;
            }
        }
    };

    public int getErrorCode() {
        return mError == null ? 1 : mError.getResult();
    }

    @Override
    protected Dialog createLoadingDialog() {
        return new LoadingDialog(mContext);
    }

}
