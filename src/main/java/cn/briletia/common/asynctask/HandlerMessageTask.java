/*
 * Forwards BaseTask's success and failure hooks to one Callback object: a subclass does the work,
 * and when BaseTask calls onTaskSuccess or onTaskFail, the result is passed on.
 */
package cn.briletia.common.asynctask;

import android.content.Context;

import cn.briletia.common.task.BaseTask;

/**
 * A job of the current screens; reports to a {@link Callback} on the UI thread.
 */
public abstract class HandlerMessageTask extends BaseTask {

    /**
     * Both methods receive the task itself, so one callback can serve several tasks and tell them
     * apart.
     */
    public interface Callback {
        void onSuccess(HandlerMessageTask task, Object result);

        void onFail(HandlerMessageTask task, Object result);
    }

    /**
     * Null until setCallback is called; while it is null, both outcomes are ignored.
     */
    private Callback mCallback;

    public HandlerMessageTask(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }

    @Override
    protected void onTaskSuccess(Object result) {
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
