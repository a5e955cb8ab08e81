/*
 * Wraps AsyncTask so that a subclass only produces a result in doInBackground and reacts in
 * onTaskSuccess or onTaskFail. onPreExecute can open a cancellable loading dialog, and onCancelled
 * and onPostExecute both close it through dismissDialog, so the dialog does not outlive the task.
 * onPostExecute first toasts the message mapped to an Integer result, then routes by isSuccess.
 * The dialog flag must be set before execute, since onPreExecute reads it; the message table and
 * its flag are read when the task finishes.
 */
package cn.briletia.common.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import cn.briletia.common.widget.MyToast;

/**
 * A background job: doInBackground returns the result code (Integer 1 = success) or a result object.
 * Shows a loading dialog while running when asked (only for a live Activity), toasts the message registered
 * for the result code when asked, then reports success (result 1) or failure on the UI thread.
 */
public abstract class BaseTask extends AsyncTask<Void, Object, Object> {
    private static final String TAG = "BaseTask";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = -1;

    private final Context mTaskContext;
    private boolean mShowProgressDialog = false;
    private boolean mShowCodeMsg = false;
    /**
     * Maps a result code to its toast text. RESULT_FAIL is filled in by the constructor, and
     * setCodeMsg can replace it or add other codes.
     */
    private final SparseArray<String> mCodeMsgs = new SparseArray<String>();
    private Dialog mLoadingDialog;

    public BaseTask(Context context) {
        mTaskContext = context;
        mCodeMsgs.put(RESULT_FAIL, "哎呀，网络好像不太好，检查一下吧");
    }

    public Context getContext() {
        return mTaskContext;
    }

    public void setShowProgessDialog(boolean show) {
        mShowProgressDialog = show;
    }

    public void setShowCodeMsg(boolean show) {
        mShowCodeMsg = show;
    }

    public void setCodeMsg(int code, String msg) {
        mCodeMsgs.put(code, msg);
    }

    public String getCodeMsg(int code) {
        return mCodeMsgs.get(code);
    }

    protected Dialog createLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(mTaskContext);
        dialog.setMessage("加载中...");
        return dialog;
    }

    @Override
    protected void onPreExecute() {
        // Only a live Activity can host a dialog, so a plain Context or a finishing Activity skips
        // it.
        if (mShowProgressDialog && mTaskContext instanceof Activity
                && !((Activity) mTaskContext).isFinishing()) {
            try {
                mLoadingDialog = createLoadingDialog();
                if (mLoadingDialog != null) {
                    mLoadingDialog.setCancelable(true);
                    // Cancelling the dialog cancels the task, and AsyncTask then calls onCancelled
                    // instead of onPostExecute.
                    mLoadingDialog.setOnCancelListener(d -> cancel(true));
                    mLoadingDialog.show();
                }
            } catch (Exception e) {
                // If the dialog fails to show, the task keeps running with no dialog.
                Log.d(TAG, "loading dialog", e);
                mLoadingDialog = null;
            }
        }
    }

    private void dismissDialog() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                Log.d(TAG, "dismiss dialog", e);
            }
            // The field is cleared even when dismiss throws, so a second call does nothing.
            mLoadingDialog = null;
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();
        // Only Integer results look up a message. For example, with setShowCodeMsg(true) a result
        // of -1 shows the text filled in for RESULT_FAIL, while a code with no entry, or with an
        // empty entry, shows nothing.
        if (mShowCodeMsg && result instanceof Integer) {
            String msg = mCodeMsgs.get((Integer) result);
            if (msg != null && msg.length() > 0) {
                MyToast.makeText(mTaskContext, msg).show();
            }
        }
        if (isSuccess(result)) {
            onTaskSuccess(result);
        } else {
            onTaskFail(result);
        }
    }

    protected boolean isSuccess(Object result) {
        // Any result other than Integer 1 counts as failure, including null and non-Integer
        // objects. Subclasses may override this test.
        return result instanceof Integer && (Integer) result == RESULT_SUCCESS;
    }

    protected abstract void onTaskSuccess(Object result);

    protected abstract void onTaskFail(Object result);
}
