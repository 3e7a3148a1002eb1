/*
 * Robolectric tests that drive the company side of the app through its real screens: company
 * orders, authorising units to users, authorisation records, refunds, a user's pickup opened from
 * a push, and managing users and groups. Each test seeds state directly through BackendServer,
 * ShopApi, CompanyOrderApi and request calls sent via AppDriver.call, then opens each screen by
 * building the activity from the next started intent, and checks the result both on screen and in
 * OrderApi or GroupApi. Setup registers two drivers and signs the company in; helpers keep the
 * MeActivity in a field so detail screens can be started from it.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CompanyAddGroup;
import com.ul.truckman.model.request.CompanyGroupAddUser;
import com.ul.truckman.model.request.CompanySearchUser;
import com.ul.truckman.model.request.PlaceCompanyAuthOrder;
import com.ul.truckman.model.request.PlaceCompanyOrder;
import com.ul.truckman.model.request.PushInformationVerify;
import com.ul.truckman.server.BackendServer;
import com.ul.truckman.server.CompanyOrderApi;
import com.ul.truckman.server.GroupApi;
import com.ul.truckman.server.OrderApi;
import com.ul.truckman.server.ShopApi;
import com.ul.truckman.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static com.ul.truckman.AppDriver.assertOrder;
import static com.ul.truckman.AppDriver.call;
import static com.ul.truckman.AppDriver.answer;
import static com.ul.truckman.AppDriver.hits;
import static com.ul.truckman.AppDriver.nextStarted;
import static com.ul.truckman.AppDriver.pull;
import static com.ul.truckman.AppDriver.settle;
import static com.ul.truckman.AppDriver.text;
import static com.ul.truckman.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1–E7 (company orders, authorising goods, records, refunds, the user's pickup) and L6–L8 (my users). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseJobsTest {
    private static final String COMPANY = "13900000001";
    private static final String PASSWORD = "123456";
    /**
     * Both drivers are registered with a password other than PASSWORD, which lets e3 use a
     * driver's password as a wrong company password.
     */
    private static final String DRIVER = "13800000011";
    private static final String DRIVER2 = "13800000012";

    private AppDriver driver;
    /**
     * Session token returned by the company sign-in; every request made by the helpers below
     * carries it.
     */
    private String companyToken;
    /**
     * Kept so e6 can send the pickup confirmation as the first driver; e7 also writes it into
     * preferences.
     */
    private String driverToken;
    /**
     * Set only by me(); detail() and authDetail() start their screens from it, so it must hold an
     * activity before those helpers reuse it.
     */
    private MeActivity me;

    @Before
    public void companyWithTwoRegisteredDrivers() {
        driver = new AppDriver();
        driverToken = BackendServer.createUser(DRIVER, "654321", "0");
        ShopApi.setProfile(DRIVER, "李四", "解放 牵引车", "京A12345");
        BackendServer.createUser(DRIVER2, "654321", "0");
        ShopApi.setProfile(DRIVER2, "王五", "东风 载货车", "京B54321");
        companyToken = driver.signIn(COMPANY, PASSWORD, "1");
    }

    @After
    public void end() {
        // Ends the shared AppDriver after every test.
        AppDriver.end();
    }

    @Test
    public void e1ListsByStatePageAndComeBackWithoutRepeatingAPage() {
        String newestPaid = null;
        // 21 paid orders are one more than the 20 rows the first page shows, so a second page
        // holds exactly one row.
        for (int i = 0; i < 21; i++) {
            newestPaid = paidOrder(1);
        }
        // Placed last and left unpaid, so it is the newest order in the all-orders list but never
        // appears among orders waiting to be authorised.
        String unpaid = place(1);
        me().findViewById(R.id.txt_order_authorization).performClick();
        ActivityController<OrderListEntActivity> pending = Robolectric.buildActivity(OrderListEntActivity.class,
                nextStarted(OrderListEntActivity.class)).setup();
        assertEquals("待授权", ((TextView) pending.get().findViewById(R.id.toolbartitle)).getText().toString());
        PullToRefreshListView pull = pending.get().findViewById(R.id.prlv_info);
        ListView rows = pull.getRefreshableView();
        // First load shows 20 of the 21 paid orders; pulling from the end loads the 21st.
        waitFor(() -> hits(rows) == 20);
        pull(pull, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> hits(rows) == 21);
        settle();
        // Leaving and coming back reloads from the first page, so the count drops back to 20
        // rather than growing to 41 or staying at 21.
        pending.pause().stop().restart().start().resume();
        waitFor(() -> hits(rows) == 20);
        // The first data row comes after any header views; it must be the last paid order placed,
        // so the list shows newest first.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertEquals(newestPaid, nextStarted(OrderDetailsEntActivity.class).getStringExtra("id"));

        // Reuses the MeActivity cached by me() above rather than starting a new one.
        me.findViewById(R.id.layou_all_orders).performClick();
        OrderAllEntActivity all = open(OrderAllEntActivity.class);
        Fragment companyTab = all.getSupportFragmentManager().getFragments().get(0);
        ListView allRows = ((PullToRefreshListView) companyTab.getView().findViewById(R.id.prlv_info)).getRefreshableView();
        waitFor(() -> hits(allRows) == 20);
        // The newest order overall is the unpaid one, so the first row of the company tab shows
        // the unpaid state and opens that order.
        assertEquals("待付款", text(allRows.getAdapter().getView(allRows.getHeaderViewsCount(), null, allRows), R.id.txt_order_state));
        allRows.performItemClick(null, allRows.getHeaderViewsCount(), 0);
        assertEquals(unpaid, nextStarted(OrderDetailsEntActivity.class).getStringExtra("id"));
    }

    @Test
    public void e2DetailCancelsAndDeletesAnUnpaidOrderAndAsksTheCountToAuthorise() {
        // Five units of product 1002 are reserved by this order.
        String unpaid = place(5);
        OrderDetailsEntActivity detail = detail(unpaid);
        assertEquals("待付款", text(detail, R.id.txt_order_state));
        detail.findViewById(R.id.txt_od_left).performClick();
        // Confirms the cancel dialog; the screen finishes once the cancel request returns.
        answer(null, -1);
        waitFor(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Stock of product 1002 must read 200 again once the order is cancelled.
        assertEquals(200, ShopApi.stock("1002"));
        detail = detail(unpaid);
        assertEquals("已取消", text(detail, R.id.txt_order_state));
        // On a cancelled order the right button deletes; afterwards the company has no orders at
        // all.
        detail.findViewById(R.id.txt_od_right).performClick();
        answer(null, -1);
        waitFor(detail::isFinishing);
        assertTrue(OrderApi.orders(COMPANY).isEmpty());

        String paid = paidOrder(5);
        detail = detail(paid);
        // A paid, untouched order of 5 units offers all 5 for authorisation.
        assertEquals("可授权商品数量：5", ((TextView) ((ViewGroup) detail.findViewById(R.id.layou_od_time)).getChildAt(0)).getText().toString());
        // Pairs of typed count and expected toast: empty and 6 (more than the 5 available) are
        // rejected, while 2 passes with no toast to check, hence null.
        String[] counts = {"", "数量不能为空", "6", "可授权数量不足", "2", null};
        for (int i = 0; i < counts.length; i += 2) {
            detail.findViewById(R.id.txt_od_right).performClick();
            answer(counts[i], -1);
            if (counts[i + 1] != null) {
                assertEquals(counts[i + 1], ShadowToast.getTextOfLatestToast());
            }
        }
        // The accepted count of 2 and the order id are handed to the user picker as extras.
        Intent pick = nextStarted(FriendSwitchActivity.class);
        assertEquals("2", pick.getStringExtra("no"));
        assertEquals(paid, pick.getStringExtra("id"));
    }

    @Test
    public void e3AuthorisesUnitsToAUserAtTheNearestCentreWithTheAccountPassword() {
        // The first driver goes into group 0, the only group, so the picker shows one group with
        // one child.
        member(DRIVER, 0);
        String paid = paidOrder(5);
        OrderDetailsEntActivity detail = detail(paid);
        detail.findViewById(R.id.txt_od_right).performClick();
        answer("2", -1);
        FriendSwitchActivity users = open(FriendSwitchActivity.class);
        ExpandableListView groups = users.findViewById(R.id.elistview);
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 1
                && groups.getExpandableListAdapter().getChildrenCount(0) == 1);
        users.findViewById(R.id.txt_experience_submit).performClick();
        // Submitting before a user is chosen must be refused with a toast.
        assertEquals("请选择用户", ShadowToast.getTextOfLatestToast());
        groups.expandGroup(0);
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        users.findViewById(R.id.txt_experience_submit).performClick();
        Intent centresIntent = nextStarted(ExperienceActivity.class);
        // The centre picker is opened with state 2 for this flow; its first row is the centre that
        // ends up as centerId 2001.
        assertEquals(2, centresIntent.getIntExtra("state", 0));
        ExperienceActivity centres = Robolectric.buildActivity(ExperienceActivity.class, centresIntent).setup().get();
        ListView rows = ((PullToRefreshListView) centres.findViewById(R.id.prlv_experience_centre)).getRefreshableView();
        waitFor(() -> hits(rows) == 20);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        centres.findViewById(R.id.txt_experience_submit).performClick();
        OrderAuthorizeActivity confirm = open(OrderAuthorizeActivity.class);
        assertEquals("李四", text(confirm, R.id.txt_name));
        assertEquals("商品数量:2", text(confirm, R.id.txt_commodity_num));

        confirm.findViewById(R.id.txt_sb_right).performClick();
        // A five-digit entry is refused on the spot with no request, so the toast is checked
        // without waiting.
        answer("12345", -1);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.txt_sb_right).performClick();
        // The driver's own password is the right length but not the company's, so the refusal
        // comes back from the server.
        answer("654321", -1);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        confirm.findViewById(R.id.txt_sb_right).performClick();
        answer(PASSWORD, -1);
        waitFor(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success closes the confirm screen and both pickers behind it.
        assertTrue(confirm.isFinishing() && centres.isFinishing() && users.isFinishing());
        // Of 5 units, 2 are authorised: 3 stay unauthorised, 2 wait for pickup in 1 sub-order.
        assertOrder(OrderApi.orders(COMPANY).get(0), "orderState", "10", "unAuthNumber", "3", "noGetOrderNum", "1", "noGetGoodsNum", "2");
        // The driver gets an auth sub-order tied to the company order, carrying the count, the
        // chosen centre and the driver's profile name.
        assertOrder(OrderApi.orders(DRIVER).get(0), "kind", "auth", "companyOrderId", paid, "number", "2",
                "centerId", "2001", "orderState", "0", "userName", "李四");
    }

    @Test
    public void e4RecordsListTheAuthorisationsAndOpenOne() {
        String userId = member(DRIVER, 0);
        String paid = paidOrder(5);
        // authorise() skips the screens and returns the sub-order id that the record row must
        // open.
        String auth = authorise(paid, userId, "2");
        OrderDetailsEntActivity detail = detail(paid);
        detail.findViewById(R.id.txt_order_register).performClick();
        OrderAuthorizeRecordActivity records = open(OrderAuthorizeRecordActivity.class);
        ListView rows = records.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        // One record row shows state, user name, count, phone and plate taken from the setup
        // profile.
        assertEquals(Arrays.asList("待取货", "李四", "2", DRIVER, "京A12345"), Arrays.asList(text(row, R.id.txt_type),
                text(row, R.id.txt_name), text(row, R.id.txt_num), text(row, R.id.txt_phone), text(row, R.id.txt_car)));
        rows.performItemClick(row, 0, 0);
        Intent next = nextStarted(OrderAuthorizeDetailsActivity.class);
        assertEquals(auth, next.getStringExtra("id"));
        // The flag extra is false when the detail is opened from the records list.
        assertFalse(next.getBooleanExtra("flag", false));
    }

    @Test
    public void e5AuthorisedOrderDetailCancelsGivingTheUnitsBackThenDeletes() {
        String userId = member(DRIVER, 0);
        String paid = paidOrder(5);
        // Authorising all 5 units leaves none unauthorised and moves the company order to state
        // 15.
        String auth = authorise(paid, userId, "5");
        assertOrder(order(COMPANY, paid), "orderState", "15", "unAuthNumber", "0");
        OrderAuthorizeDetailsActivity detail = authDetail(auth);
        assertEquals("待取货", text(detail, R.id.txt_order_state));
        assertEquals("京A12345", text(detail, R.id.txt_carnum));
        // The pickup password shown must match the one stored on the driver's sub-order.
        assertEquals("取货密码：" + order(DRIVER, auth).get("passWord").getAsString(),
                ((TextView) ((ViewGroup) detail.findViewById(R.id.layou_od_time)).getChildAt(0)).getText().toString());
        detail.findViewById(R.id.txt_od_left).performClick();
        answer(null, -1);
        waitFor(detail::isFinishing);
        assertEquals("已取消授权", ShadowToast.getTextOfLatestToast());
        // Cancelling gives the 5 units back: unAuthNumber returns to 5 and nothing waits for
        // pickup.
        assertOrder(order(COMPANY, paid), "orderState", "10", "unAuthNumber", "5", "noGetGoodsNum", "0");

        detail = authDetail(auth);
        assertEquals("已取消授权", text(detail, R.id.txt_order_state));
        // On a cancelled authorisation the same left button deletes it, leaving the sub-order in
        // state 200.
        detail.findViewById(R.id.txt_od_left).performClick();
        answer(null, -1);
        waitFor(detail::isFinishing);
        assertOrder(order(DRIVER, auth), "orderState", "200");
        // Authorising 4 of the 5 returned units leaves 1, proving the cancel really freed them.
        authorise(paid, userId, "4");
        assertOrder(order(COMPANY, paid), "orderState", "10", "unAuthNumber", "1");
    }

    @Test
    public void e6RefundApplicationShowsWhatComesBackAndSubmits() throws Exception {
        String userId = member(DRIVER, 0);
        String paid = paidOrder(5);
        // Of 5 units, 2 are authorised and then picked up through the driver's confirmation, 1 is
        // authorised but not picked up, and 2 stay unauthorised.
        String pickedUp = authorise(paid, userId, "2");
        CompanyOrderApi.markPickupPending(pickedUp);
        assertEquals("1", call((net, h) -> net.personalAuthOrderTradingConfirm(h, new PushInformationVerify(DRIVER, pickedUp, driverToken), "t")).getState());
        String pending = authorise(paid, userId, "1");
        OrderDetailsEntActivity detail = detail(paid);
        detail.findViewById(R.id.txt_od_left).performClick();
        OrderChargebackEntActivity refund = open(OrderChargebackEntActivity.class);
        // Refundable units are 2 unauthorised plus 1 not picked up, so the screen shows 3.
        waitFor(() -> "3".equals(text(refund, R.id.txt_refundGoodsNum)));
        // At 860 per unit the refund is 3 × 860 = 2580.
        assertEquals(Arrays.asList("￥860.0", "2", "1", "￥2580.0", "0"), Arrays.asList(text(refund, R.id.txt_unitPrice),
                text(refund, R.id.txt_unAuthNumber), text(refund, R.id.txt_noGetGoodsNum), text(refund, R.id.txt_refundPrice), text(refund, R.id.txt_kami)));

        ((RadioButton) refund.findViewById(R.id.rbtn_3)).setChecked(true);
        refund.findViewById(R.id.txt_refundReason_submit).performClick();
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
        // Reads the private handler field by reflection so a failure message can be injected; the
        // screen must show the message's text as a toast.
        Field field = OrderChargebackEntActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(refund);
        handler.sendMessage(Message.obtain(handler, -18, "网络异常，请检查数据连接！"));
        waitFor(() -> "网络异常，请检查数据连接！".equals(ShadowToast.getTextOfLatestToast()));

        ((RadioButton) refund.findViewById(R.id.rbtn_1)).setChecked(true);
        refund.findViewById(R.id.txt_refundReason_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        answer(null, -1);
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        answer(null, -1);
        assertTrue(refund.isFinishing());
        // The stored refund price is 100 times the shown 2580; the 2 units already picked up stay
        // counted as got.
        assertOrder(order(COMPANY, paid), "orderState", "20", "refundGoodsNum", "3", "actuallyRefundPrice", "258000",
                "refundReason", "我不想买了", "getGoodsNum", "2");
        CompanyOrderApi.markPickupPending(pending);
        // Once a refund is applied, the pending authorisation can no longer be picked up.
        assertEquals("该订单已申请退单，不能取货", call((net, h) -> net.personalAuthOrderTradingConfirm(h, new PushInformationVerify(DRIVER, pending, driverToken), "t")).getMsg());
        detail(paid).findViewById(R.id.txt_od_right).performClick();
        OrderAuthorizeRecordActivity records = open(OrderAuthorizeRecordActivity.class);
        ListView rows = records.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // After the refund the records list keeps only the sub-order that was picked up, with its
        // count of 2.
        assertEquals("1", text(rows.getAdapter().getView(0, null, rows), R.id.txt_num));
    }

    @Test
    public void e7TheUserConfirmsThePickupOpenedFromItsPush() {
        String paid = paidOrder(5);
        String auth = authorise(paid, member(DRIVER, 0), "2");
        // Switching the stored account, token and identity to the driver makes the pushed screen
        // act as the driver.
        PreferenceUtils.setPrefString(driver.app, "account", DRIVER);
        PreferenceUtils.setPrefString(driver.app, "token", driverToken);
        PreferenceUtils.setPrefString(driver.app, "identity", "0");

        JPushOrderAuthorEntActivity pickup = pushed(paid);
        // A company order id is not one of the driver's orders, so the screen reports it missing.
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        pickup = pushed(auth);
        LinearLayout rows = pickup.findViewById(R.id.layou_sb_time);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("取货密码：" + order(DRIVER, auth).get("passWord").getAsString(), text(rows.getChildAt(0)));
        pickup.findViewById(R.id.txt_sb_right).performClick();
        // Confirming before the centre has marked the pickup pending is refused.
        waitFor(() -> "线下服务中心尚未发起取货".equals(ShadowToast.getTextOfLatestToast()));

        CompanyOrderApi.markPickupPending(auth);
        // The left button, confirmed, returns home without picking up: the sub-order stays in
        // state 0 and its pending mark is cleared.
        pickup.findViewById(R.id.txt_sb_left).performClick();
        answer(null, -1);
        nextStarted(HomeMainActivity.class);
        assertOrder(order(DRIVER, auth), "orderState", "0", "pickupPending", "");
        // The pickup must be marked pending again before the second attempt.
        CompanyOrderApi.markPickupPending(auth);
        pickup = pushed(auth);
        // pickup is reassigned, so the lambda needs this effectively final copy.
        JPushOrderAuthorEntActivity shown = pickup;
        waitFor(() -> ((ViewGroup) shown.findViewById(R.id.layou_sb_time)).getChildCount() == 3);
        pickup.findViewById(R.id.txt_sb_right).performClick();
        nextStarted(OverActivity.class);
        // Confirming completes the pickup: the driver's sub-order moves to state 5 and the company
        // order counts 1 order and 2 units as got, with 3 units still unauthorised.
        assertOrder(order(DRIVER, auth), "orderState", "5");
        assertOrder(order(COMPANY, paid), "getOrderNum", "1", "getGoodsNum", "2", "noGetGoodsNum", "0", "unAuthNumber", "3");
    }

    @Test
    public void l6MyUsersMovesAUserToAnotherGroupAndRemovesAnother() {
        member(DRIVER, 0);
        member(DRIVER2, 0);
        // A second group is added so the move dialog has a target.
        call((net, h) -> net.companyAddGroup(h, new CompanyAddGroup(COMPANY, companyToken, "车队A"), "t"));
        me().findViewById(R.id.layou_myuser).performClick();
        FriendActivity users = open(FriendActivity.class);
        ExpandableListView groups = users.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Waits for the default group plus the new one, with both drivers in the default group.
        waitFor(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(0) == 2);
        View child = adapter.getChildView(0, 0, false, null, groups);
        assertEquals("李四", text(child, R.id.txt_name));
        child.findViewById(R.id.img_move).performClick();
        // Answering with 1 moves the first driver into the group at index 1, which the wait then
        // expects to hold one user.
        answer(null, 1);
        waitFor(() -> adapter.getChildrenCount(1) == 1);
        assertEquals("移动用户成功", ShadowToast.getTextOfLatestToast());
        // The remaining child of group 0 is the second driver; confirming removes him from the
        // company altogether.
        adapter.getChildView(0, 0, false, null, groups).findViewById(R.id.img_del).performClick();
        answer(null, -1);
        waitFor(() -> adapter.getChildrenCount(0) == 0);
        // Only the moved driver remains, listed under the new group.
        assertEquals(Arrays.asList("我的分组:", "车队A: " + DRIVER), GroupApi.groups(COMPANY));
    }

    @Test
    public void l7AddsADriverFoundByPhoneAndInvitesAnUnknownNumber() {
        me().findViewById(R.id.layou_myuser).performClick();
        // 新增用户 tapped before the groups have loaded: the add dialog has no group to offer
        ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class,
                nextStarted(FriendActivity.class)).create();
        FriendActivity users = controller.get();
        shadowOf(users).clickMenuItem(R.id.action_user);
        FriendAddActivity early = open(FriendAddActivity.class);
        ListView earlyRows = search(early, DRIVER);
        waitFor(() -> earlyRows.getAdapter().getCount() == 1);
        earlyRows.getAdapter().getView(0, null, earlyRows).findViewById(R.id.img_del).performClick();
        // With no group loaded, confirming adds nothing: after a fixed idle the company still has
        // only its empty default group.
        answer(null, -1);
        AppDriver.idleFor(300);
        assertEquals(Arrays.asList("我的分组:"), GroupApi.groups(COMPANY));

        // Finishing the lifecycle loads the groups, after which the add dialog has the default
        // group to offer.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> ((ExpandableListView) users.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroupCount() == 1);

        shadowOf(users).clickMenuItem(R.id.action_user);
        FriendAddActivity add = open(FriendAddActivity.class);
        ListView rows = search(add, DRIVER);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("京A12345", text(row, R.id.txt_carnum));
        row.findViewById(R.id.img_del).performClick();
        // Answering with 0 adds the driver to the default group.
        answer(null, 0);
        waitFor(() -> "添加用户成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("我的分组: " + DRIVER), GroupApi.groups(COMPANY));
        search(add, DRIVER);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_del).performClick();
        // Searching again finds the same driver; tapping add is refused at once since he is
        // already in a group.
        assertEquals("该用户已添加", ShadowToast.getTextOfLatestToast());

        // A number with no account shows the invite layout, whose button starts an SMS send
        // intent.
        search(add, "13912345678");
        waitFor(() -> add.findViewById(R.id.layout_sms).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.txt_sms).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(add).getNextStartedActivity().getAction());
    }

    @Test
    public void l8ManagesGroupsAddRenameDelete() {
        me().findViewById(R.id.layou_myuser).performClick();
        FriendActivity users = open(FriendActivity.class);
        ExpandableListAdapter adapter = ((ExpandableListView) users.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 1);
        shadowOf(users).clickMenuItem(R.id.action_group);
        // An empty name is refused before any request is sent.
        answer("", -1);
        assertEquals("分组名不能为空", ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"车队A", "车队B"}) {
            shadowOf(users).clickMenuItem(R.id.action_group);
            answer(name, -1);
            waitFor(() -> "添加分组成功".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast makes the next loop wait for a fresh success toast rather than
            // matching the previous one.
            ShadowToast.reset();
        }
        // The default group plus the two added ones.
        waitFor(() -> adapter.getGroupCount() == 3);
        shadowOf(users).clickMenuItem(R.id.action_manage);
        FriendGroupActivity manage = open(FriendGroupActivity.class);
        ListView rows = manage.findViewById(R.id.lv_group);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // Tapping row 1 renames 车队A to 车队C; the row is read back from the adapter until the new
        // name appears.
        rows.performItemClick(null, 1, 1);
        answer("车队C", -1);
        waitFor(() -> "车队C".equals(text(rows.getAdapter().getView(1, null, rows), R.id.txt_groupname)));
        // Row 2 is 车队B; deleting it leaves the default group and 车队C.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.img_groupdel).performClick();
        answer(null, -1);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("我的分组:", "车队C:"), GroupApi.groups(COMPANY));
    }

    // ---- helpers ----

    private MeActivity me() {
        // Caches the screen in the field so detail() and authDetail() can start their screens from
        // it.
        return me = AppDriver.me(driver);
    }

    /** A company order of `number` units of product 1002, as OrderAnConfirmEntActivity places it. */
    private String place(int number) {
        // Sends the same request the confirm screen would and returns the new order's id from the
        // first data element.
        return call((net, h) -> net.placeCompanyOrder(h, new PlaceCompanyOrder(COMPANY, companyToken, "1002", String.valueOf(number), "01"), "t"))
                .getData().get(0).getAsJsonObject().get("orderId").getAsString();
    }

    private String paidOrder(int number) {
        String id = place(number);
        // Marks the order paid straight in the backend so tests skip the payment screens.
        BackendServer.markPaid(id);
        return id;
    }

    /** Finds a driver by phone and adds him to the company's group at that index, as FriendAddActivity does; returns his userId. */
    private String member(String phone, int group) {
        // Takes the first user in the search result list; the phone must belong to a registered
        // driver or the lookup fails.
        String userId = call((net, h) -> net.companySearchUser(h, new CompanySearchUser(COMPANY, companyToken, phone), "t"))
                .getData().get(0).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("userId").getAsString();
        String groupId = groupId(group);
        // The add must report state 1, otherwise the test fails here rather than later on screen.
        assertEquals("1", call((net, h) -> net.companyGroupAddUser(h, new CompanyGroupAddUser(COMPANY, companyToken, userId, groupId), "t")).getState());
        return userId;
    }

    private String groupId(int index) {
        // Group indexes follow the order companyGroupList returns; index 0 is the default group in
        // every test above.
        return call((net, h) -> net.companyGroupList(h, new CompanyAddGroup(COMPANY, companyToken), "t")).getData().get(0)
                .getAsJsonObject().getAsJsonArray("list").get(index).getAsJsonObject().get("groupId").getAsString();
    }

    /** An authorisation as OrderAuthorizeActivity sends it; returns the sub-order's id. */
    private String authorise(String orderId, String userId, String number) {
        Backtrack reply = call((net, h) -> net.placeCompanyAuthOrder(h,
                new PlaceCompanyAuthOrder(COMPANY, companyToken, orderId, userId, number, "2001", PASSWORD), "t"));
        // On failure the assertion message carries the server's msg.
        assertEquals(reply.getMsg(), "1", reply.getState());
        return reply.getData().get(0).getAsJsonObject().get("orderId").getAsString();
    }

    private OrderDetailsEntActivity detail(String orderId) {
        // Starting from the cached MeActivity, or a fresh one if none is cached yet.
        OrderDetailsEntActivity.startActivity(me == null ? me() : me, orderId);
        OrderDetailsEntActivity detail = open(OrderDetailsEntActivity.class);
        // The goods name is filled only once the detail request has returned, so a non-empty name
        // means the screen is loaded.
        waitFor(() -> !text(detail, R.id.txt_order_goods_name).isEmpty());
        return detail;
    }

    private OrderAuthorizeDetailsActivity authDetail(String authId) {
        OrderAuthorizeDetailsActivity.startActivity(me == null ? me() : me, authId);
        OrderAuthorizeDetailsActivity detail = open(OrderAuthorizeDetailsActivity.class);
        // Rows appear in the time layout only after the authorisation detail has loaded.
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.layou_od_time)).getChildCount() > 0);
        return detail;
    }

    /** The screen the JPush receiver opens for a tapped 授权集团订单 notification. */
    private JPushOrderAuthorEntActivity pushed(String orderId) {
        // The order id is spliced into the JSON extra without escaping, so it must not contain
        // quotes.
        new JPushReceiver().onReceive(driver.app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":5,\"orderId\":\"" + orderId + "\"}"));
        return open(JPushOrderAuthorEntActivity.class);
    }

    private static ListView search(FriendAddActivity add, String query) {
        ((EditText) add.findViewById(R.id.edit_exp_search)).setText(query);
        add.findViewById(R.id.txt_exp_search).performClick();
        return add.findViewById(R.id.listView);
    }

    private static JsonObject order(String phone, String orderId) {
        for (JsonObject order : OrderApi.orders(phone)) {
            if (order.get("orderId").getAsString().equals(orderId)) {
                return order;
            }
        }
        // Scans every order of that phone; a missing id fails the test instead of returning null.
        throw new AssertionError("no order " + orderId);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Builds the screen from the intent most recently started for that class, so a click that
        // starts it must come first.
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }
}
