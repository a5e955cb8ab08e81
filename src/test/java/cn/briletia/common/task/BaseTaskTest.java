/*
 * Drives HandlerMessageTask through Fixed, which returns a preset result from doInBackground.
 * run() executes a fresh task and waits on the main looper until the callback records "success" or
 * "fail <result>". The test then checks which callback fires and which toast, if any, is shown.
 */
package cn.briletia.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.TestUtil;

/** Result 1 is success, anything else failure; the registered message of the code is toasted when asked. */
@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    /**
     * Fixed makes the background result known in advance, so only the task's result handling is
     * tested.
     */
    static class Fixed extends HandlerMessageTask {
        final Object result;

        Fixed(Application app, Object result) {
            super(app);
            this.result = result;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return result;
        }
    }

    /**
     * Each call builds a new task and registers the message "余额不足" for code 2, so only that code
     * has its own text.
     */
    private String run(Object result, boolean showCodeMsg) {
        final String[] outcome = new String[1];
        Fixed task = new Fixed(RuntimeEnvironment.getApplication(), result);
        task.setShowCodeMsg(showCodeMsg);
        task.setCodeMsg(2, "余额不足");
        task.setCallback(new HandlerMessageTask.Callback() {
            @Override
            public void onSuccess(HandlerMessageTask t, Object r) {
                outcome[0] = "success";
            }

            @Override
            public void onFail(HandlerMessageTask t, Object r) {
                outcome[0] = "fail " + r;
            }
        });
        task.execute();
        // Callbacks are delivered through the main looper, which waitUntil keeps idling until the
        // outcome is set.
        TestUtil.waitUntil(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void resultCodeDecidesCallbackAndToast() {
        assertEquals("success", run(1, true));
        // A result of 1 succeeds without a toast, and code 2 with showCodeMsg off fails silently.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("fail 2", run(2, false));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("fail 2", run(2, true));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("fail -1", run(-1, true));
        // Code -1 has no registered message, so the general network text is toasted instead.
        assertEquals("哎呀，网络好像不太好，检查一下吧", ShadowToast.getTextOfLatestToast());
        assertEquals("fail null", run(null, true));
        // A null result also counts as failure, and the latest toast has the short duration.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
