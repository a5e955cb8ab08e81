/*
 * Adapts the success and failure hooks of BaseTask to a TaskCallback. It passes itself along with
 * the result, so one callback can tell several tasks apart.
 */
package cn.briletia.common.task;

import android.content.Context;

/**
 * An API job of the old screens; reports to a {@link TaskCallback}.
 */
public abstract class ApiTask extends BaseTask {
    private TaskCallback mCallback;

    public ApiTask(Context context) {
        super(context);
    }

    public void setCallback(TaskCallback callback) {
        mCallback = callback;
    }

    public TaskCallback getCallback() {
        return mCallback;
    }

    @Override
    protected void onTaskSuccess(Object result) {
        // With no callback set, the outcome is dropped, so setCallback must be called before the
        // task finishes on the UI thread.
        if (mCallback != null) {
            mCallback.onSuccess(this, result);
        }
    }

    @Override
    protected void onTaskFail(Object result) {
        if (mCallback != null) {
            mCallback.onFail(this, result);
        }
    }
}
