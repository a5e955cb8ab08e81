/*
 * Receives the outcome of an ApiTask on the UI thread, together with the task itself so callers
 * can tell tasks apart.
 */
package cn.briletia.common.task;

public interface TaskCallback {
    void onSuccess(ApiTask task, Object result);

    void onFail(ApiTask task, Object result);
}
