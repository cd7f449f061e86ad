/*
 * Runs the Google Play pay agent inside a real BasePlayerActivity under Robolectric and checks
 * what reaches the game: product batches, pay success and failure, restore batches, consumption,
 * and the repair steps that onUnPayable takes. Messages to the game are read back from
 * Robolectric's log under one tag, each in the form AgentHub.method(payload), and sent and await
 * pick them out by method name. Every test begins with open or start. Most tests loop over both
 * settings of product-details support, reopening the activity on each pass.
 */
package com.renvitix.sdk.agent;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.renvitix.sdk.agent.googleplaypay.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The pay agent as BasePlayerActivity creates it, over the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayAgentTest {
    /**
     * Both values of a flag, for the loops that run each case with and without product-details
     * support or async queries.
     */
    static final boolean[] BOTH = {true, false};
    ActivityController<BasePlayerActivity> c;
    GooglePlayPayAgent g;

    /** Launches the activity and takes the pay agent that it found; nothing is connected yet. */
    void open() throws Exception {
        // The log outlives each loop pass inside one test, so it is cleared here to keep sent from
        // seeing the previous activity's messages.
        ShadowLog.clear();
        c = Robolectric.buildActivity(BasePlayerActivity.class).setup();
        // Agent creation reaches the game later, so this polls up to 2000 times at 5 ms, about 10
        // s, then goes on whether or not it came.
        for (int i = 0; i < 2000 && sent("recvAndroidAgentCreated").isEmpty(); i++) Thread.sleep(5);
        g = (GooglePlayPayAgent) c.get().getAgent(GooglePlayPayAgent.class.getName());
    }

    /** Opens, puts products p0, p1... at these prices in the store, and connects. */
    void start(boolean productDetails, long... micros) throws Exception {
        open();
        c.get().callInitSdk();
        // Support is set before the looper runs, and the assertion below expects the agent to have
        // picked FeatureProductDetailQueryStrategy exactly when support is on.
        g.billingClient.setProductDetailsSupported(productDetails);
        // Products are p0, p1… in argument order, with titles T0…, descriptions D0… and prices in
        // micros in USD; for example, 1990000 micros shows as $1.99.
        for (int i = 0; i < micros.length; i++) g.billingClient.addProduct("p" + i, "T" + i, "D" + i, micros[i], "USD");
        idle();
        assertEquals(productDetails, g.strategy instanceof FeatureProductDetailQueryStrategy);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game received under this method, in order. */
    static List<String> sent(String method) {
        // Keeps the payload between the opening bracket and the last character of the message,
        // which is taken to be the closing bracket.
        String head = "AgentHub." + method + "(";
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).filter(m -> m.startsWith(head))
                .map(m -> m.substring(head.length(), m.length() - 1)).collect(Collectors.toList());
    }

    /**
     * Alternates a main-looper pass with a 5 ms sleep, up to 2000 times, until n messages of this
     * method have arrived; it returns whatever came, so callers check the count.
     */
    static List<String> await(String method, int n) throws InterruptedException {
        for (int i = 0; i < 2000 && sent(method).size() < n; i++) {
            idle();
            Thread.sleep(5);
        }
        return sent(method);
    }

    /**
     * Builds the product table the game sends, mapping p0 to p(n-1) to i % 2; table(3) gives
     * {"p0":0,"p1":1,"p2":0}.
     */
    static String table(int n) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < n; i++) s.append(i > 0 ? "," : "").append("\"p").append(i).append("\":").append(i % 2);
        return s.append("}").toString();
    }

    void buy(String productId, String orderNo) {
        // Marks the next purchase to complete before doPay, so this order succeeds; without the
        // mark, doPay reports a failure, as the pay test shows.
        g.billingClient.completeNextPurchase();
        g.doPay(productId, "name", "1", orderNo, "");
        idle();
    }

    @Test
    public void productTableGivesBatchesOf15EndingInFinish() throws Exception {
        // Sixteen products at 1990000 micros, with three set apart to check price formatting:
        // 5000000, 2345000 and 7000500.
        long[] micros = new long[16];
        Arrays.fill(micros, 1990000);
        micros[1] = 5000000;
        micros[2] = 2345000;
        micros[3] = 7000500;
        for (boolean productDetails : BOTH) for (boolean async : BOTH) {
            start(productDetails, micros);
            g.callRequestPayInfo(table(16), async);
            // Sixteen products arrive as a batch of 15 and a batch of 2, whose second element is
            // only the isFinish marker, so the second batch holds one product.
            List<String> got = await("recvProductInfoSuccess", 2);
            assertEquals(2, got.size());
            JSONArray first = new JSONArray(got.get(0)), last = new JSONArray(got.get(1));
            assertEquals(15, first.length());
            assertEquals(2, last.length());
            assertEquals("{\"isFinish\":true}", last.get(1).toString());
            Map<String, JSONObject> meta = new HashMap<>();
            // Elements with an id are products; the bare finish marker has no id and is skipped.
            for (JSONArray batch : asList(first, last)) for (int i = 0; i < batch.length(); i++) {
                JSONObject p = batch.getJSONObject(i);
                if (p.has("id")) {
                    assertFalse(p.getBoolean("isFinish"));
                    assertEquals("inapp", p.getString("skuType"));
                    meta.put(p.getString("id"), p.getJSONObject("metadata"));
                }
            }
            assertEquals(16, meta.size());
            assertEquals("$1.99", meta.get("p0").getString("localizedPriceString"));
            assertEquals("T2", meta.get("p2").getString("localizedTitle"));
            assertEquals("USD", meta.get("p3").getString("isoCurrencyCode"));
            // Only the Old strategy converts micros to a price: two decimals, whole ones without.
            assertEquals(productDetails ? "NaN NaN NaN NaN" : "1.99 5.0 2.35 7.0", asList("p0", "p1", "p2", "p3").stream()
                    .map(id -> String.valueOf(meta.get(id).optDouble("localizedPrice"))).collect(Collectors.joining(" ")));
            // Both flags are expected to be set once the finish batch has gone out.
            assertTrue(g.hasFetchPayInfo && g.hasFetchProductFinish);
        }
    }

    @Test
    public void emptyAnswerOrErrorReportsTheSdkNotInitialised() throws Exception {
        for (boolean productDetails : BOTH) {
            start(productDetails, 1990000);
            // A table naming only a product the store does not sell gets recvSdkNotInit with an
            // empty payload and leaves hasFetchPayInfo false.
            g.callRequestPayInfo("{\"missing\":0}", false);
            idle();
            assertEquals(asList(""), sent("recvSdkNotInit"));
            assertFalse(g.hasFetchPayInfo);
        }
        // Neither loop pass showed a toast; the toast checked below comes only from the case that
        // follows.
        assertEquals(0, ShadowToast.shownToastCount());
        start(true, 1990000);
        // Support is turned off after the agent chose the product-details strategy, so the query
        // fails with recvSdkNotInit, sends no products and shows the google_play_update_required
        // text as a toast.
        g.billingClient.setProductDetailsSupported(false);
        g.callRequestPayInfo("{\"p0\":0}", false);
        idle();
        assertEquals(asList(""), sent("recvSdkNotInit"));
        assertTrue(sent("recvProductInfoSuccess").isEmpty());
        assertEquals(c.get().getString(R.string.google_play_update_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payFailsUnlessTheStoreCompletesThePurchase() throws Exception {
        for (boolean productDetails : BOTH) {
            start(productDetails, 1990000);
            g.callRequestPayInfo("{\"p0\":0}", false);
            idle();
            BasePlayerActivity.userInfo.UserId = "u1";
            g.doPay("p0", "Gem", "1.99", "o1", "");
            // isPaying stays true from doPay until the looper runs the store's answer.
            assertTrue(g.isPaying);
            idle();
            assertFalse(g.isPaying);
            // Without completeNextPurchase the store answers with a failure: recvPayFail carries
            // the product id and, in extra, a JSON object with responseCode 1.
            JSONObject fail = new JSONObject(sent("recvPayFail").get(0));
            assertEquals("p0", fail.getString("productId"));
            assertEquals(1, new JSONObject(fail.getString("extra")).getInt("responseCode"));
            assertTrue(sent("recvPaySuccess").isEmpty() && g.oderId2Purchase.isEmpty());

            buy("p0", "o2");
            JSONObject ok = new JSONObject(sent("recvPaySuccess").get(0));
            assertEquals("o2", ok.getString("orderId"));
            assertEquals("p0", ok.getString("productId"));
            JSONObject receipt = new JSONObject(ok.getString("extra"));
            assertEquals("u1", receipt.getString("obfuscatedAccountId"));
            // The purchase is recorded under the order id from the store's receipt, not the game's
            // o2, and stays there until it is confirmed.
            assertEquals(asList(receipt.getString("orderId")), new ArrayList<>(g.oderId2Purchase.keySet()));

            // An unknown product fails at once, with no looper pass, and an empty extra.
            g.doPay("nope", "x", "1", "o3", "");
            assertEquals("{\"orderId\":\"o3\",\"productId\":\"nope\",\"extra\":\"\"}", sent("recvPayFail").get(1));
        }
    }

    @Test
    public void anItemAlreadyOwnedFinishesTheOwnedPurchase() throws Exception {
        for (boolean productDetails : BOTH) {
            start(productDetails, 1990000);
            g.callRequestPayInfo("{\"p0\":0}", false);
            idle();
            buy("p0", "o1");
            // Clearing the record while the store still owns the item makes the next doPay take
            // the already-owned path.
            g.oderId2Purchase.clear();
            g.doPay("p0", "Gem", "1.99", "o2", "");
            idle();
            List<String> ok = sent("recvPaySuccess");
            assertEquals(2, ok.size());
            // The second success repeats the first message exactly, the purchase is recorded
            // again, and lastPruchaseId is left empty.
            assertEquals(ok.get(0), ok.get(1));
            assertEquals(1, g.oderId2Purchase.size());
            assertEquals("", g.lastPruchaseId);
        }
    }

    @Test
    public void confirmConsumesTheRecordedPurchase() throws Exception {
        for (boolean productDetails : BOTH) {
            start(productDetails, 1990000);
            g.callRequestPayInfo("{\"p0\":0}", false);
            idle();
            buy("p0", "o1");
            String orderId = g.oderId2Purchase.keySet().iterator().next();
            // An order id that was never recorded changes nothing.
            g.callConfirmPaySuccess("unknown");
            idle();
            assertEquals(1, g.oderId2Purchase.size());
            // Confirming the recorded id consumes it: the record is removed and no failure is
            // sent.
            g.callConfirmPaySuccess(orderId);
            idle();
            assertTrue(g.oderId2Purchase.isEmpty());
            assertTrue(sent("recvPayFail").isEmpty());
            // The store no longer owns it.
            g.callRestoreAllUnConsumeProducts("");
            idle();
            // With nothing owned, restore sends one batch holding only the end marker, orderId -1,
            // whose extra matches the number of owned purchases: 0 here and 16 in the restore
            // test.
            assertEquals(asList("[{\"orderId\":\"-1\",\"extra\":0}]"), sent("recvHistoryOrders"));
        }
    }

    @Test
    public void restoreSendsOwnedPurchasesInBatchesOnceAtATime() throws Exception {
        long[] micros = new long[16];
        Arrays.fill(micros, 1000000);
        for (boolean productDetails : BOTH) for (boolean async : BOTH) {
            start(productDetails, micros);
            g.callRequestPayInfo(table(16), async);
            await("recvProductInfoSuccess", 2);
            // Every product is bought, then the records are cleared, so only the store still holds
            // the purchases.
            for (int i = 0; i < 16; i++) buy("p" + i, "o" + i);
            g.oderId2Purchase.clear();
            g.callRestoreAllUnConsumeProducts("");
            // Two restores back to back give only one run of batches; the extra sleep and looper
            // pass confirm that no second run follows.
            g.callRestoreAllUnConsumeProducts("");
            List<String> got = await("recvHistoryOrders", 2);
            Thread.sleep(50);
            idle();
            assertEquals(2, sent("recvHistoryOrders").size());
            HashSet<Integer> sizes = new HashSet<>();
            HashSet<String> orders = new HashSet<>();
            for (String batch : got) {
                JSONArray a = new JSONArray(batch);
                sizes.add(a.length());
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    orders.add(o.getString("orderId"));
                    if (o.has("channelOrderId")) assertTrue(g.oderId2Purchase.containsKey(o.getString("channelOrderId")));
                    else assertEquals(16, o.getInt("extra"));
                }
            }
            // 16 purchases plus the end marker make 17 entries, split 15 and 2; each
            // channelOrderId is recorded again, giving 16 records, and the marker carries extra
            // 16.
            assertEquals(new HashSet<>(asList(15, 2)), sizes);
            assertEquals(17, orders.size());
            assertTrue(orders.contains("-1") && orders.contains("o15"));
            assertEquals(16, g.oderId2Purchase.size());
            // Once the first run has finished, a new restore is accepted and sends two more
            // batches.
            g.callRestoreAllUnConsumeProducts("");
            assertEquals(4, await("recvHistoryOrders", 4).size());
        }
    }

    @Test
    public void eachMissingStepIsRepairedInOrder() throws Exception {
        open();
        // open never called callInitSdk, so there is no connection yet and p0 is not payable.
        g.callRequestPayInfo("{\"p0\":0}", false);
        assertFalse(g.isPayable("p0"));
        // Each onUnPayable repairs only the first missing step; this first call creates the
        // billing client.
        g.onUnPayable("p0");
        assertNotNull(g.billingClient);
        assertFalse(g.isPayable("p0"));
        // The second call connects and, once idled, queries the earlier table; the store has no
        // p0, so the game gets recvSdkNotInit.
        g.onUnPayable("p0");
        idle();
        assertTrue(g.hasConnectGoogle);
        // Connected, the table was queried, but the store does not sell p0 yet.
        assertEquals(asList(""), sent("recvSdkNotInit"));
        assertFalse(g.isPayable("p0"));
        g.billingClient.addProduct("p0", "Gem", "", 990000, "USD");
        // With p0 now in the store, the third call fetches it and p0 becomes payable; p1 was never
        // in the table.
        g.onUnPayable("p0");
        idle();
        assertTrue(g.isPayable("p0"));
        assertFalse(g.isPayable("p1"));
        // Destroying the activity ends the connection; the next repair builds a new client.
        c.pause().stop().destroy();
        assertNull(g.billingClient);
        assertFalse(g.isPayable("p0"));
    }
}
