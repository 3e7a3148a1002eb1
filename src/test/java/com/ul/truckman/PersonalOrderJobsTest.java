/*
 * Drives the personal-account order screens under Robolectric: the order lists reached from the 我的
 * tab, order detail and its actions, the refund form, and the pickup screens opened from a push
 * notification. Each test signs in, creates orders with place, which calls the order API directly,
 * and moves them on with BackendServer before opening any screen, so the screens only read state
 * prepared this way. Each screen is built from the intent the previous one started, taken with
 * nextStarted. waitFor polls until asynchronous loads land. Assertions check what the screens show
 * and also the stored order records read back through OrderApi.
 */
package com.ul.truckman;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ul.truckman.adapter.SimpleFragmentPagerAdapter;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PlacePersonalOrder;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.Order;
import com.ul.truckman.server.BackendServer;
import com.ul.truckman.server.OrderApi;
import com.ul.truckman.server.ShopApi;
import com.ul.truckman.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static com.ul.truckman.AppDriver.call;
import static com.ul.truckman.AppDriver.hits;
import static com.ul.truckman.AppDriver.me;
import static com.ul.truckman.AppDriver.nextStarted;
import static com.ul.truckman.AppDriver.pull;
import static com.ul.truckman.AppDriver.row;
import static com.ul.truckman.AppDriver.settle;
import static com.ul.truckman.AppDriver.text;
import static com.ul.truckman.AppDriver.token;
import static com.ul.truckman.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1–P5: order lists, detail and its actions, refund application, pickup confirm or cancel, pickup from a push. */
@RunWith(RobolectricTestRunner.class)
public class PersonalOrderJobsTest {
    /**
     * Account every test signs in with. OrderApi.orders is queried with this number, so the orders
     * place creates must be stored under it.
     */
    private static final String PHONE = "13900000001";

    /**
     * Runs AppDriver.end after every test, so what one test leaves behind does not reach the next.
     */
    @After
    public void end() {
        AppDriver.end();
    }

    /**
     * Places 21 unpaid orders and pays only the oldest. The list shows pages of 20, newest first,
     * so the first page runs from ids[20] down to ids[1]. A pull from the end adds ids[0], the
     * paid one, as row 20 showing 待取货, and a further pull finds nothing and toasts. After the
     * detail screen opens and the list comes back to the front, it reloads from the first page: 20
     * rows again. The second tab stays empty for this account.
     */
    @Test
    public void orderListsPageNewestFirstAndARefreshStartsAgainAtTheFirstPage() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(place("1002", "1", "0"));
        }
        // Only the oldest order is paid, so it is the one row whose state differs, and it lands
        // alone on the second page.
        BackendServer.markPaid(ids.get(0));
        me(driver).findViewById(R.id.layou_all_orders).performClick();
        ActivityController<OrderAllPsnActivity> all =
                Robolectric.buildActivity(OrderAllPsnActivity.class, nextStarted(OrderAllPsnActivity.class)).setup();
        assertEquals("全部订单", ((TextView) all.get().findViewById(R.id.toolbartitle)).getText().toString());
        PullToRefreshListView pull = list(all.get(), 0);
        ListView own = pull.getRefreshableView();
        // hits counts the loaded rows; 20 is one full page, headed by the newest order, the last
        // one placed.
        waitFor(() -> hits(own) == 20);
        assertEquals(ids.get(20), ((Order) own.getAdapter().getItem(own.getHeaderViewsCount())).getOrderId());
        // settle runs before each pull, so the previous load has finished before the next one is
        // started.
        settle();
        pull(pull, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> hits(own) == 21);
        assertEquals("待取货", text(row(own, 20), R.id.txt_order_state));
        assertEquals("待付款", text(row(own, 19), R.id.txt_order_state));
        settle();
        pull(pull, PullToRefreshBase.Mode.PULL_FROM_END);
        // A third page would be empty, so the list answers with this toast instead of adding rows.
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());

        // Click positions include the list's header views, so header count + 20 is the 21st order
        // row, the oldest order.
        own.performItemClick(null, own.getHeaderViewsCount() + 20, 0);
        assertEquals(ids.get(0), nextStarted(OrderDetailsActivity.class).getStringExtra("id"));
        // A stop and restart makes the list reload. The wait checks both that there are 20 rows
        // and that the newest order heads them, which shows it went back to page one rather than
        // keeping all 21 rows.
        all.pause().stop().restart().start().resume();
        waitFor(() -> hits(own) == 20 && ((Order) own.getAdapter().getItem(own.getHeaderViewsCount())).getOrderId().equals(ids.get(20)));
        // Tab 1 holds authorised orders; this account has none, so it loads no rows.
        assertEquals(0, hits(list(all.get(), 1).getRefreshableView()));
    }

    /**
     * Two unpaid orders of product 1003: the first takes 2 units and spends 100 kami, the second
     * takes 1 and spends none. Cancelling the first from its detail gives both back. Stock goes
     * from 5 − 3 = 2 to 4, and the kami balance returns to 100. The cancelled order then offers
     * only deletion, which leaves one stored order. Paying the remaining order opens
     * PaymentActivity with its id.
     */
    @Test
    public void detailCancelsAnUnpaidOrderDeletesItAndPaysTheOther() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        // The account gets exactly the 100 kami the first order spends, so the refund shows as the
        // balance returning to 100.
        ShopApi.setKami(PHONE, 100);
        String first = place("1003", "2", "100");
        String second = place("1003", "1", "0");
        MeActivity me = me(driver);
        me.findViewById(R.id.txt_order_obligations).performClick();
        ActivityController<OrderAllActivity> unpaid =
                Robolectric.buildActivity(OrderAllActivity.class, nextStarted(OrderAllActivity.class)).setup();
        ListView rows = ((PullToRefreshListView) unpaid.get().findViewById(R.id.prlv_order_all)).getRefreshableView();
        waitFor(() -> hits(rows) == 2);
        // The unpaid list is newest first, so header count + 1 is the older row, the first order.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        Intent tapped = nextStarted(OrderDetailsActivity.class);
        assertEquals(first, tapped.getStringExtra("id"));
        OrderDetailsActivity detail = detail(tapped, "待付款");
        // The 100 kami appear as a ¥1.0 discount, that is 100 kami per yuan, in the first child
        // row of the detail's time block.
        assertEquals("卡米抵扣：-￥1.0", text(((ViewGroup) detail.findViewById(R.id.layou_od_time)).getChildAt(0)));
        detail.findViewById(R.id.txt_od_left).performClick();
        // The left button on an unpaid order cancels it, but only once the confirm dialog's
        // positive button is pressed.
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Index 0 is the first order placed; 15 is the stored state that the full list later shows
        // as 已取消.
        assertEquals("15", OrderApi.orders(PHONE).get(0).get("orderState").getAsString());
        // Product 1003 starts with 5 in stock; the two orders took 3, and cancelling the first
        // returns its 2, so 4 remain.
        assertEquals(4, ShopApi.stock("1003"));
        assertEquals("100", call((net, h) -> net.userAccount(h, new ScoreRecord(PHONE, token()), "t"))
                .getData().get(0).getAsJsonObject().get("kami").getAsString());
        // Brought back to the front, the unpaid list reloads, and the cancelled order drops out of
        // it.
        unpaid.pause().stop().restart().start().resume();
        waitFor(() -> hits(rows) == 1);

        me.findViewById(R.id.layou_all_orders).performClick();
        ActivityController<OrderAllPsnActivity> all =
                Robolectric.buildActivity(OrderAllPsnActivity.class, nextStarted(OrderAllPsnActivity.class)).setup();
        ListView own = list(all.get(), 0).getRefreshableView();
        waitFor(() -> hits(own) == 2);
        // The full list still holds both orders, and header count + 1 is the older, cancelled one.
        own.performItemClick(null, own.getHeaderViewsCount() + 1, 0);
        OrderDetailsActivity cancelled = detail(nextStarted(OrderDetailsActivity.class), "已取消");
        // A cancelled order has no cancel action; its right button deletes it instead.
        assertEquals(View.GONE, cancelled.findViewById(R.id.txt_od_left).getVisibility());
        cancelled.findViewById(R.id.txt_od_right).performClick();
        confirm();
        waitFor(cancelled::isFinishing);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        // Deletion removes the stored record rather than changing its state: two orders become
        // one.
        assertEquals(1, OrderApi.orders(PHONE).size());
        all.pause().stop().restart().start().resume();
        waitFor(() -> hits(own) == 1);
        // Only the second order remains, so it is the first row, and its right button opens
        // payment.
        own.performItemClick(null, own.getHeaderViewsCount(), 0);
        OrderDetailsActivity other = detail(nextStarted(OrderDetailsActivity.class), "待付款");
        other.findViewById(R.id.txt_od_right).performClick();
        assertEquals(second, nextStarted(PaymentActivity.class).getStringExtra("id"));
    }

    /**
     * Pays one order of product 1004 and opens it from the 待取货 entry. The detail shows the pickup
     * code and a call button for the centre. Its left button opens the refund form, which requires
     * a chosen reason and, for option 7, written text. After two dialogs the order is stored in
     * state 20 with that text. Brought back to the front, the detail shows 申请退单 and hides the
     * refund button.
     */
    @Test
    public void paidOrderWaitsForPickupWithItsCodeAndTakesARefundApplication() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        String id = place("1004", "1", "0");
        BackendServer.markPaid(id);
        // markPaid gives the order a pickup code stored as passWord; it is read here so the detail
        // screen can be matched against it.
        String code = OrderApi.orders(PHONE).get(0).get("passWord").getAsString();
        me(driver).findViewById(R.id.txt_order_deal).performClick();
        // The 待取货 entry opens the same OrderAllPsnActivity as the full list, here titled 待取货 and
        // listing only the paid order.
        OrderAllPsnActivity waiting = Robolectric.buildActivity(OrderAllPsnActivity.class, nextStarted(OrderAllPsnActivity.class)).setup().get();
        assertEquals("待取货", ((TextView) waiting.findViewById(R.id.toolbartitle)).getText().toString());
        ListView rows = list(waiting, 0).getRefreshableView();
        waitFor(() -> hits(rows) == 1);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        ActivityController<OrderDetailsActivity> detail =
                Robolectric.buildActivity(OrderDetailsActivity.class, nextStarted(OrderDetailsActivity.class)).setup();
        waitFor(() -> "待取货".equals(text(detail.get().findViewById(R.id.txt_order_state))));
        // Child 2 of the time block carries the pickup code once the order is paid.
        assertEquals("取货密码：" + code, text(((ViewGroup) detail.get().findViewById(R.id.layou_od_time)).getChildAt(2)));
        detail.get().findViewById(R.id.txt_ep_phone).performClick();
        assertEquals("01065001001", nextStarted(CallActivity.class).getStringExtra("NUMBER"));

        detail.get().findViewById(R.id.txt_od_left).performClick();
        OrderChargebackPsnActivity refund = Robolectric.buildActivity(OrderChargebackPsnActivity.class,
                nextStarted(OrderChargebackPsnActivity.class)).setup().get();
        // Three submits walk the form's checks in order: no reason chosen, then option 7 with no
        // text, then a complete answer.
        refund.findViewById(R.id.txt_refundReason_submit).performClick();
        assertEquals("请选择退单原因", ShadowToast.getTextOfLatestToast());
        ((RadioButton) refund.findViewById(R.id.rbtn_7)).setChecked(true);
        refund.findViewById(R.id.txt_refundReason_submit).performClick();
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.edit_refundReason)).setText("服务中心太远");
        refund.findViewById(R.id.txt_refundReason_submit).performClick();
        // The first dialog confirms the submission. The second, whose message starts with 系统已受理,
        // appears once the backend has taken the application, and dismissing it closes the form.
        confirm();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("系统已受理"));
        confirm();
        assertTrue(refund.isFinishing());
        JsonObject order = OrderApi.orders(PHONE).get(0);
        assertEquals("20", order.get("orderState").getAsString());
        assertEquals("服务中心太远", order.get("refundReason").getAsString());
        // Brought back to the front, the detail reloads the order and reflects the refund
        // application.
        detail.pause().stop().restart().start().resume();
        waitFor(() -> "申请退单".equals(text(detail.get().findViewById(R.id.txt_order_state))));
        assertEquals(View.GONE, detail.get().findViewById(R.id.txt_od_left).getVisibility());
    }

    /**
     * Registers a push id, then pays two orders and marks both as awaiting pickup. A type-2 push
     * for the first opens the verify screen, which hands on to the pickup screen. Confirming there
     * completes the order (state 10), and a repeat push for it shows the jpush_verify1 notice. For
     * the second order the pickup is refused: it stays in state 5 with the pending flag cleared,
     * and its repeat push shows jpush_verify2. A type-5 push opens the enterprise authorisation
     * screen with the order id.
     */
    @Test
    public void pickupFromAPushIsConfirmedOnceAndACancelledOneKeepsTheOrderWaiting() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        Intent registered = new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(driver.app.getPackageName())
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970aa2c4b5d11");
        // AppDriver.idle runs before the check so the registration receiver has stored the id
        // under regId.
        driver.app.sendBroadcast(registered);
        AppDriver.idle();
        assertEquals("1a0018970aa2c4b5d11", PreferenceUtils.getPrefString(driver.app, "regId", ""));
        String taken = place("1004", "1", "0");
        String refused = place("1002", "1", "0");
        for (String id : new String[]{taken, refused}) {
            BackendServer.markPaid(id);
            BackendServer.markPickupPending(id);
        }
        // Index 0 is the order placed first, taken, whose code the pickup screen must show.
        String code = OrderApi.orders(PHONE).get(0).get("passWord").getAsString();

        OrderSubmitActivity submit = submit(push(driver, "2", taken));
        // The pickup screen fills this block after loading the order; five children means it is
        // complete.
        waitFor(() -> ((ViewGroup) submit.findViewById(R.id.layou_sb_time)).getChildCount() == 5);
        assertEquals("取货密码：" + code, text(((ViewGroup) submit.findViewById(R.id.layou_sb_time)).getChildAt(2)));
        submit.findViewById(R.id.txt_sb_right).performClick();
        OverActivity over = Robolectric.buildActivity(OverActivity.class, nextStarted(OverActivity.class)).setup().get();
        assertEquals("取货完成", text(over.findViewById(R.id.toolbartitle)));
        assertTrue(submit.isFinishing());
        assertEquals("10", OrderApi.orders(PHONE).get(0).get("orderState").getAsString());
        // A push for an order already picked up keeps the verify screen open with a notice instead
        // of handing on.
        assertVerifyShows(push(driver, "2", taken), R.string.jpush_verify1);

        OrderSubmitActivity cancel = submit(push(driver, "2", refused));
        waitFor(() -> ((ViewGroup) cancel.findViewById(R.id.layou_sb_time)).getChildCount() == 5);
        cancel.findViewById(R.id.txt_sb_left).performClick();
        confirm();
        // Refusing a pickup returns to the home screen rather than opening the finished screen.
        nextStarted(HomeMainActivity.class);
        JsonObject order = OrderApi.orders(PHONE).get(1);
        assertEquals("5", order.get("orderState").getAsString());
        // Refusal clears the pending flag while the state stays at 5, so the order goes on waiting
        // for pickup.
        assertEquals("", order.get("pickupPending").getAsString());
        assertVerifyShows(push(driver, "2", refused), R.string.jpush_verify2);

        // Any type other than 2 opens JPushOrderAuthorEntActivity, which receives the order id
        // unchanged.
        assertEquals("90000001", push(driver, "5", "90000001").getStringExtra("orderId"));
    }

    // ---- helpers ----

    /** The pull list of tab `index` (0 个人订单, 1 授权订单) of an order list screen. */
    private static PullToRefreshListView list(OrderAllPsnActivity screen, int index) {
        // The pager's fragments build their views after the activity is set up, so this waits
        // until tab index has a view before reading its list.
        ViewPager pager = screen.findViewById(R.id.vp_FindFragment_pager);
        waitFor(() -> ((SimpleFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((SimpleFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.prlv_info);
    }

    /**
     * Builds the detail from the intent and waits until the loaded order's state text equals
     * state, so callers only act on a loaded screen.
     */
    private static OrderDetailsActivity detail(Intent intent, String state) {
        OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitFor(() -> state.equals(text(detail.findViewById(R.id.txt_order_state))));
        return detail;
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        // Asserting the dialog is showing stops a dialog left over from an earlier step, already
        // dismissed, from being pressed by mistake. idle afterwards lets the click's work run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** A tapped notification of the given type and order, as JPush broadcasts it; returns the screen started. */
    private static Intent push(AppDriver driver, String type, String orderId) {
        // The extra is the JSON payload the receiver reads: type chooses the screen and orderId is
        // passed through.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(driver.app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"orderId\":\"" + orderId + "\"}");
        driver.app.sendBroadcast(opened);
        // Type 2 starts the verify screen; every other type starts JPushOrderAuthorEntActivity.
        return nextStarted(type.equals("2") ? JPushOrderVerifyActivity.class : JPushOrderAuthorEntActivity.class);
    }

    /** The verify screen a push opens, once it has handed on to the pickup screen. */
    private static OrderSubmitActivity submit(Intent verify) {
        JPushOrderVerifyActivity screen = Robolectric.buildActivity(JPushOrderVerifyActivity.class, verify).setup().get();
        // The verify screen finishes itself once it has forwarded the order; the check below
        // confirms the order id arrives as the pickup screen's id extra.
        waitFor(screen::isFinishing);
        Intent next = nextStarted(OrderSubmitActivity.class);
        assertEquals(verify.getStringExtra("orderId"), next.getStringExtra("id"));
        return Robolectric.buildActivity(OrderSubmitActivity.class, next).setup().get();
    }

    private static void assertVerifyShows(Intent verify, int text) {
        // Builds the verify screen and waits for its notice panel, which must show the given
        // string while the screen stays open.
        JPushOrderVerifyActivity screen = Robolectric.buildActivity(JPushOrderVerifyActivity.class, verify).setup().get();
        View notice = screen.findViewById(R.id.layou_jpush_verify);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(text), text(screen.findViewById(R.id.txt_jpush_verify)));
        assertFalse(screen.isFinishing());
    }

    private static String phone() {
        // Reads the account saved in preferences; when none is saved this yields an empty string.
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "account", "");
    }

    /** Setup: a personal order at the nearest centre as OrderAnConfirmActivity sends it; returns its id. */
    private static String place(String goodId, String number, String kami) {
        // Channel 01 and centre 2001 are what the personal confirm screen sends for the nearest
        // centre. A state other than 1 fails the test, with the backend's message as the failure
        // text.
        Backtrack reply = call((net, h) -> net.placePersonalOrder(h,
                new PlacePersonalOrder("01", "2001", goodId, phone(), number, token(), kami, 0), "t"));
        assertEquals(reply.getMsg(), "1", reply.getState());
        // The new order's id is the orderId of the first data element.
        return reply.getData().get(0).getAsJsonObject().get("orderId").getAsString();
    }
}
