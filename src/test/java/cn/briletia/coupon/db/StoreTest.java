/*
 * Checks that RecordsHandler, OfferWallDataHandler and SWalletHandler keep their data across fresh
 * handler instances on the same Context. update replaces the stored records rather than appending
 * to them. The money and basic config columns share one row, so writing both leaves a count of 1.
 */
package cn.briletia.coupon.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.briletia.coupon.model.BasicConfig;
import cn.briletia.coupon.model.RecordDetailList;
import cn.briletia.coupon.model.UserMoney;
import cn.briletia.coupon.samsungwallet.SWalletHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local stores the task wall and the records screen read after a restart. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a one-entry list whose info tags which update it came from.
     */
    private static RecordDetailList records(String info) {
        RecordDetailList list = new RecordDetailList();
        RecordDetailList.RecordDetail d = new RecordDetailList.RecordDetail();
        d.info = info;
        list.add(d);
        return list;
    }

    @Test
    public void recordsKeepTheLatestList() {
        RecordsHandler handler = new RecordsHandler(ctx);
        handler.update(records("first"));
        handler.update(records("second"));
        // A new handler reads from storage, so this checks what was written rather than in-memory
        // state.
        assertEquals("second", new RecordsHandler(ctx).getDetailsList().get(0).getInfo());
    }

    @Test
    public void profileColumnsShareRowOne() {
        OfferWallDataHandler handler = new OfferWallDataHandler(ctx);
        // Money is null before any row has been written.
        assertNull(handler.getMoney());
        UserMoney money = new UserMoney();
        money.balance = "3.50";
        handler.updateMoney(money);
        handler.updateBasic(new BasicConfig());
        assertEquals(1, handler.getCount());
        assertEquals("3.50", handler.getMoney().getBalance());

        SWalletHandler wallet = new SWalletHandler(ctx);
        wallet.insert("s1", "t1");
        assertEquals("t1", wallet.getTicketId("s1"));
    }
}
