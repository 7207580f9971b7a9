/*
 * Checks the SDK's product queries: queryWithProducts returns store details only for known ids and
 * answers a repeated query from its cache, while googleInventory calls its no-argument callback
 * when nothing matches or, under THIRD_PAY 2, lists the third inventory. Each test starts with an
 * unpaid store and a new game from Pay.game, then waits until a callback has written to got. Both
 * kinds of callback go through record, which turns a list into one comma-joined entry, so each
 * assertion compares whole lines in the order they arrived.
 */
package com.soldevel.passport.billing;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;

import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Product queries: the store's details (queryWithProducts, googleInventory) and, under THIRD_PAY 2, the third inventory. */
@RunWith(RobolectricTestRunner.class)
public class ProductQueryTest {
    /**
     * One entry per callback, in arrival order, so got.get(1) is the answer to the second query.
     */
    private final List<String> got = new ArrayList<>();

    @Test
    public void storeDetailsForTheIdsAskedAreCachedAndUnknownIdsLeftOut() {
        Pay.unpaid();
        GameActivity game = Pay.game(0, 0);
        // no.such sits between two known ids; the expected line shows it dropped and the known ids
        // kept in the order asked.
        SDKTxwyPassport.queryWithProducts(game, List.of("com.game.gem330", "no.such", "com.game.gem60"), this::record);
        // The first answer comes asynchronously, so the test waits for it before asserting.
        await(() -> !got.isEmpty());
        assertEquals(List.of("com.game.gem330 150.0 TWD, com.game.gem60 30.0 TWD"), got);
        // both are cached now: the answer comes at once, without the store
        SDKTxwyPassport.queryWithProducts(game, List.of("com.game.gem60", "com.game.gem330"), this::record);
        // There is no await before this line, so it passes only if the cached answer was added
        // before queryWithProducts returned.
        assertEquals("com.game.gem60 30.0 TWD, com.game.gem330 150.0 TWD", got.get(1));
    }

    @Test
    public void googleInventoryCallsTheNoArgumentCallbackWhenNothingIsFound() {
        Pay.unpaid();
        GameActivity game = Pay.game(0, 0);
        // Only an unknown id is asked for, so the no-argument txwyDidInventory is expected.
        SDKTxwyPassport.googleInventory(game, "sn1", List.of("no.such"), "tok", inventory());
        await(() -> !got.isEmpty());
        assertEquals(List.of("none"), got);
    }

    @Test
    public void underThirdPay2TheThirdInventoryIsListed() {
        Pay.unpaid();
        GameActivity game = Pay.game(2, 0);
        SDKTxwyPassport.googleInventory(game, "sn1", List.of("no.such"), "tok", inventory());
        await(() -> !got.isEmpty());
        // The same unknown-id request that gives "none" above yields three products here, so under
        // THIRD_PAY 2 the listed products do not depend on the ids passed.
        assertEquals(List.of("com.game.gem60 30.0 TWD, com.game.gem330 150.0 TWD, com.game.monthcard 150.0 TWD"), got);
    }

    /**
     * The no-argument overload records the marker "none"; the list overload goes through record,
     * just as queryWithProducts answers do.
     */
    private SDKTxwyPassport.InventoryDelegete inventory() {
        return new SDKTxwyPassport.InventoryDelegete() {
            public void txwyDidInventory() {
                got.add("none");
            }

            public void txwyDidInventory(List<SkuDetails> list) {
                record(list);
            }
        };
    }

    /**
     * Each detail becomes "SKU AMOUNT CUR" and the list is added as a single entry, so an empty
     * list would add an empty string rather than nothing.
     */
    private void record(List<SkuDetails> list) {
        List<String> skus = new ArrayList<>();
        for (SkuDetails d : list) {
            skus.add(d.getSku() + " " + d.getAmount() + " " + d.getCur());
        }
        got.add(String.join(", ", skus));
    }
}
