/*
 * Runs HostService in monitor mode on a task and controls what it sees. foreground replaces the
 * running-process list, pass advances the main looper clock in 5-second steps, and balance reads
 * the server's balance for demo. A trial kept in the foreground past its livetime raises the
 * balance from 30.00 to 31.00. One interrupted by a 25-second absence earns nothing, even after
 * returning to the foreground.
 */
package cn.briletia.coupon.service;

import static cn.briletia.coupon.EarningTestSupport.app;
import static cn.briletia.coupon.EarningTestSupport.balance;
import static cn.briletia.coupon.EarningTestSupport.freshStart;
import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.briletia.coupon.model.TaskInfoList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HostService times the trial of a task's app and reports it; the server credits the reward. */
@RunWith(RobolectricTestRunner.class)
public class HostServiceTest {

    @Before
    public void setUp() throws Exception {
        freshStart(true); // as "demo", balance 30.00
    }

    private static TaskInfoList.TaskInfo task(String id, String pkg, int livetime) {
        TaskInfoList.TaskInfo t = new TaskInfoList.TaskInfo();
        t.task_id = id;
        t.bundle_id = pkg;
        t.livetime = livetime;
        t.is_activated = 0;
        return t;
    }

    private static void monitor(TaskInfoList.TaskInfo t) {
        Intent i = new Intent(app(), HostService.class).putExtra(HostService.EXTRA_TASK_TYPE, HostService.TASK_TYPE_MONITOR)
                .putExtra(HostService.EXTRA_TASK, t);
        // create followed by startCommand delivers the monitor intent the way a started service
        // would receive it.
        Robolectric.buildService(HostService.class, i).create().startCommand(0, 1);
    }

    /** the running-process list is the host's: these packages are in the foreground */
    private static void foreground(String... pkgs) {
        List<RunningAppProcessInfo> list = new ArrayList<>();
        for (String p : pkgs) {
            // Pids are 1000 plus the entry's position, so each entry is distinct.
            RunningAppProcessInfo info = new RunningAppProcessInfo(p, 1000 + list.size(), null);
            info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    private static void pass(int seconds) {
        // Rounds up to whole 5-second steps: pass(70) idles 14 times, pass(20) 4 times and
        // pass(25) 5 times.
        for (int i = 0; i < seconds; i += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    @Test
    public void trialInForegroundForItsLivetimeEarnsTheReward() {
        monitor(task("1", "cn.example.weather", 60));
        foreground("cn.example.weather");
        // 70 s clears the 60 s livetime. The reward is credited by the server, so the balance is
        // polled.
        pass(70);
        waitUntil(() -> "31.00".equals(balance("demo")));
    }

    @Test
    public void awayFor20SecondsDropsTheTrial() throws Exception {
        monitor(task("2", "cn.example.ledger", 30));
        foreground("cn.example.ledger");
        pass(20);
        // An empty list means no package is in the foreground; the 25 s that follow are the
        // absence that drops the trial.
        foreground();
        pass(25);
        foreground("cn.example.ledger");
        pass(60);
        // The sleep and the idle give any late report time to arrive before the balance is
        // asserted unchanged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.00", balance("demo"));
    }
}
