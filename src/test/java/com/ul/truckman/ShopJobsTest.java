/*
 * Drives the shop side of the app under Robolectric: the store tab, search, the product screen,
 * buy-now for personal and enterprise accounts, the cart, cart checkout, payment and its result.
 * Tests launch the app, build each screen from the intent the previous one started, and poll with
 * waitFor while data loads. Backend state is set up or moved on through ShopApi, OrderApi and
 * BackendServer. Results are checked on screen and also in stored orders, cart lines, stock and
 * kami balances. Amounts stored on orders are in fen, so a stored 476000 is the ¥4760.0 the
 * screens show, and 100 kami are worth ¥1.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.AppWxPayController;
import com.ul.truckman.model.request.CartList;
import com.ul.truckman.model.request.PlacePersonalOrder;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.Commodity;
import com.ul.truckman.model.response.PerOrder;
import com.ul.truckman.server.BackendServer;
import com.ul.truckman.server.OrderApi;
import com.ul.truckman.server.ShopApi;
import com.ul.truckman.view.component.zxing.activity.CaptureActivity;
import com.ul.truckman.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ul.truckman.AppDriver.assertOrder;
import static com.ul.truckman.AppDriver.call;
import static com.ul.truckman.AppDriver.answer;
import static com.ul.truckman.AppDriver.hits;
import static com.ul.truckman.AppDriver.nextStarted;
import static com.ul.truckman.AppDriver.pull;
import static com.ul.truckman.AppDriver.row;
import static com.ul.truckman.AppDriver.settle;
import static com.ul.truckman.AppDriver.token;
import static com.ul.truckman.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1–B10: store, search, product, buy now, cart, cart orders, payment and its result. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Account the tests sign in with, and whose orders, cart lines and kami are read back.
     */
    private static final String PHONE = "13800000001";

    @After
    public void end() {
        AppDriver.end();
    }

    /**
     * The store grid holds all 12 goods, and the banner has two pages. A grid cell opens its
     * product with channelType 01. The banner's second page opens product 1002 with channelType
     * 02, so the extra records where a purchase began.
     */
    @Test
    public void storeShowsItsBannerAndGoodsAndOpensTheTappedOne() {
        StoreActivity store = store(new AppDriver());
        GridView grid = store.findViewById(R.id.sgv_store);
        assertEquals(12, grid.getAdapter().getCount());
        ViewPager banner = (ViewPager) ((ViewGroup) store.findViewById(R.id.store_anim_circle)).getChildAt(0);
        waitFor(() -> banner.getAdapter().getCount() == 2);

        Intent product = productIntent(store, "1003");
        assertEquals("01", product.getStringExtra("channelType"));
        // Moving to page 1 without animation and then idling makes its child view exist before it
        // is clicked.
        banner.setCurrentItem(1, false);
        AppDriver.idle();
        banner.getChildAt(1).performClick();
        Intent ad = nextStarted(CommodityPsnActivity.class);
        assertEquals("1002", ad.getStringExtra("id"));
        assertEquals("02", ad.getStringExtra("channelType"));
    }

    /**
     * A pull before any search finds nothing and toasts. An empty search lists the first 10 of the
     * 12 goods, and a pull from the end adds the other 2. Searching 轮胎 matches 5 goods, and the
     * second of them is product 1005.
     */
    @Test
    public void searchMatchesNamesPagesAndOpensTheTappedHit() {
        StoreActivity store = store(new AppDriver());
        shadowOf(store).clickMenuItem(R.id.action_search);
        CommoditySearchActivity search = Robolectric.buildActivity(CommoditySearchActivity.class,
                nextStarted(CommoditySearchActivity.class)).setup().get();
        PullToRefreshListView pull = search.findViewById(R.id.prlv_search_commodity);
        ListView rows = pull.getRefreshableView();
        pull(pull, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
        settle();

        // A search with an empty field matches every good, loaded 10 at a time.
        search.findViewById(R.id.txt_com_search).performClick();
        waitFor(() -> hits(rows) == 10);
        pull(pull, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> hits(rows) == 12);
        settle();
        ((EditText) search.findViewById(R.id.edit_com_search)).setText("轮胎");
        search.findViewById(R.id.txt_com_search).performClick();
        waitFor(() -> hits(rows) == 5);
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        assertEquals("1005", nextStarted(CommodityPsnActivity.class).getStringExtra("id"));
    }

    /**
     * Product 1003 shows 5 in stock. The plus button stops at the stock, so six taps from 1 leave
     * 5. One minus leaves 4 at 128.0 each, 512.0 in total. Adding those 4 succeeds; adding 4 more
     * would make 8, so it is refused and the cart line stays at 4. After the image viewer and two
     * taps of the floating button, the total reads 128.0 for one unit. Adding that brings the line
     * to exactly the stock, 5.
     */
    @Test
    public void productShowsItsDetailRaisesTheQuantityAndAddsToTheCart() throws Exception {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        CommodityPsnActivity product = product(store(driver), "1003").get();
        assertEquals("博世雨刮器套装", ((TextView) product.findViewById(R.id.txt_commodity_name)).getText().toString());
        assertEquals("5", ((TextView) product.findViewById(R.id.txt_commodity_stocknum)).getText().toString());
        for (int i = 0; i < 6; i++) {
            product.findViewById(R.id.iv_plus).performClick();
        }
        assertEquals("5", ((TextView) product.findViewById(R.id.et_goid)).getText().toString());
        product.findViewById(R.id.iv_minus).performClick();
        assertEquals("合计：512.0", ((TextView) product.findViewById(R.id.txt_orders_total)).getText().toString());
        product.findViewById(R.id.txt_shoppingcart_com).performClick();
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        product.findViewById(R.id.txt_shoppingcart_com).performClick();
        waitFor(() -> "库存不足，仅剩5件".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first add counted; the refused one left the line at 4.
        assertEquals("4", cartLines(PHONE).get(0).get("number").getAsString());

        ViewGroup slides = (ViewGroup) ((ViewGroup) product.findViewById(R.id.img_commodity_images)).getChildAt(0);
        assertEquals(2, ((ViewPager) slides).getAdapter().getCount());
        slides.getChildAt(0).performClick();
        Intent images = nextStarted(ImagesActivity.class);
        // the system recreates the viewer in a new process, where no static field holds a value
        for (Field field : ImagesActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Passing a saved-state bundle makes the viewer start as if it were being restored, with
        // the static fields cleared above.
        ImagesActivity viewer = Robolectric.buildActivity(ImagesActivity.class, images).setup(new Bundle()).get();
        assertEquals(2, ((ViewPager) ((ViewGroup) viewer.findViewById(R.id.infinite_images)).getChildAt(0)).getAdapter().getCount());
        // The first tap of the floating button loads the product's content page into the web view;
        // after the second, the total reads 128.0.
        product.findViewById(R.id.fab).performClick();
        AppDriver.idle();
        assertEquals("http://app.shop.example:8810/site/goodsContent.do?goodsId=1003",
                shadowOf((WebView) product.findViewById(R.id.webv_commodity)).getLastLoadedUrl());
        product.findViewById(R.id.fab).performClick();
        AppDriver.idle();
        assertEquals("合计：128.0", ((TextView) product.findViewById(R.id.txt_orders_total)).getText().toString());
        product.findViewById(R.id.txt_shoppingcart_com).performClick();
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", cartLines(PHONE).get(0).get("number").getAsString());
    }

    /**
     * With 50000 kami the screen offers ¥500.0 off. Two units of 1001 at 2380.0 each come to
     * 4760.0, or 4260.0 with kami. A third unit makes 7140.0 − 500.0 = 6640.0. The stored order
     * carries the same figures in fen, centre 2001 from the picked centre, and stock drops from 40
     * to 38.
     */
    @Test
    public void buyNowPersonalPicksTheNearestCentreUsesKamiAndOpensPayment() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        ShopApi.setProfile(PHONE, "张三", "解放 牵引车", "京A12345");
        ShopApi.setKami(PHONE, 50000);
        ActivityController<CommodityPsnActivity> product = product(store(driver), "1001");
        product.get().findViewById(R.id.iv_plus).performClick();
        OrderAnConfirmActivity confirm = buyNow(product.get(), OrderAnConfirmActivity.class);
        CheckBox kami = confirm.findViewById(R.id.cbox_kami);
        waitFor(() -> kami.getVisibility() == View.VISIBLE);
        assertEquals("可用50000卡米抵￥500.0", kami.getText().toString());

        // Submitting before a place is chosen starts the centre picker for a result instead of
        // placing the order.
        confirm.findViewById(R.id.btn_comfirm_an_order).performClick();
        pickNearestCentre(confirm);
        assertEquals("卡车联盟北京朝阳服务中心", ((TextView) confirm.findViewById(R.id.txt_ep_district)).getText().toString());
        // Ticking the box takes the ¥500.0 off the total that follows.
        kami.performClick();
        assertEquals("共2件商品，需要支付4260.0元", ((TextView) confirm.findViewById(R.id.txt_order_info)).getText().toString());
        confirm.findViewById(R.id.oiv_plus).performClick();
        assertEquals("共3件商品，需要支付6640.0元", ((TextView) confirm.findViewById(R.id.txt_order_info)).getText().toString());
        confirm.findViewById(R.id.oiv_minus).performClick();
        assertEquals("共2件商品，需要支付4260.0元", ((TextView) confirm.findViewById(R.id.txt_order_info)).getText().toString());
        confirm.findViewById(R.id.btn_comfirm_an_order).performClick();
        Intent payment = nextStarted(PaymentActivity.class);

        JsonObject order = OrderApi.orders(PHONE).get(0);
        assertEquals(order.get("orderId").getAsString(), payment.getStringExtra("id"));
        assertOrder(order, "orderState", "0", "centerId", "2001", "number", "2", "total", "476000", "kamiPrice", "50000",
                "actuallyPrice", "426000", "channelType", "01");
        // The 2 units ordered come off the 40 in stock.
        assertEquals(38, ShopApi.stock("1001"));
    }

    /**
     * The agency QR menu starts the scanner for a result. Reflection reaches the scanner's private
     * camera so preview frames can be fed in by hand. An all-zero frame decodes to nothing and the
     * scanner stays open. A frame holding the agent's QR text finishes it, and the returned result
     * sets the confirm screen's place to the agent. The order is then stored with channel 04,
     * channel id 3002, no centre, and 86000 paid with no kami.
     */
    @Test
    public void buyNowPersonalAtAnAgentWhoseQrCodeIsScanned() throws Exception {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        ShopApi.setProfile(PHONE, "张三", "解放 牵引车", "京A12345");
        OrderAnConfirmActivity confirm = buyNow(product(store(driver), "1002").get(), OrderAnConfirmActivity.class);
        shadowOf(confirm).clickMenuItem(R.id.action_agency_qrcore);
        ShadowActivity.IntentForResult scan = shadowOf(confirm).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width×height luma bytes plus half as many chroma bytes, so this is
        // one full frame of the preview size.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame("{\"codeId\":\"AG3002\",\"codeType\":\"1\"}", size.width, size.height));
        assertTrue(capture.isFinishing());
        // The scanner's result code and intent are delivered to the confirm screen here by hand,
        // against the intent it started.
        shadowOf(confirm).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        TextView place = confirm.findViewById(R.id.txt_ep_district);
        waitFor(() -> "大兴配货站代理点".equals(place.getText().toString()));
        assertEquals("卡车联盟合作服务商", ((TextView) confirm.findViewById(R.id.txt_commodity_hint)).getText().toString());

        confirm.findViewById(R.id.btn_comfirm_an_order).performClick();
        nextStarted(PaymentActivity.class);
        assertOrder(OrderApi.orders(PHONE).get(0), "centerId", "", "channelType", "04", "channelId", "3002",
                "centerAddress", "北京市大兴区西红门配货站5号", "kamiPrice", "0", "actuallyPrice", "86000");
    }

    /**
     * Without a session, buy-now opens sign-in with state 1. After signing in as an enterprise
     * account, the product screen goes through a restart so it picks up the session. Enterprise
     * kami may cover at most half an order: with 100000 kami, one unit of 1003 at 128.0 costs 64.0
     * and two cost 128.0. The stored order is 12800 total, 6400 kami and 6400 paid, and the
     * balance falls to 100000 − 6400 = 93600.
     */
    @Test
    public void buyNowEnterpriseOnceSignedInFromTheProductScreen() {
        AppDriver driver = new AppDriver();
        ActivityController<CommodityPsnActivity> product = product(store(driver), "1003");
        product.get().findViewById(R.id.txt_orders_com).performClick();
        assertEquals(1, nextStarted(SignInActivity.class).getIntExtra("state", 0));
        driver.signIn(PHONE, "123456", "1");
        ShopApi.setKami(PHONE, 100000);
        product.pause().stop().restart().start().resume();

        OrderAnConfirmEntActivity confirm = buyNow(product.get(), OrderAnConfirmEntActivity.class);
        CheckBox kami = confirm.findViewById(R.id.cbox_kami);
        waitFor(() -> kami.getVisibility() == View.VISIBLE);
        kami.performClick();
        assertEquals("卡米至多可以抵扣订单金额的50%", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.oiv_plus).performClick();
        assertEquals("共2件商品，需要支付128.0元", ((TextView) confirm.findViewById(R.id.txt_order_info)).getText().toString());
        confirm.findViewById(R.id.oiv_minus).performClick();
        assertEquals("共1件商品，需要支付64.0元", ((TextView) confirm.findViewById(R.id.txt_order_info)).getText().toString());
        confirm.findViewById(R.id.btn_comfirm_an_order).performClick();
        nextStarted(PaymentActivity.class);
        assertOrder(OrderApi.orders(PHONE).get(0), "kind", "company", "orderState", "0", "number", "1", "total", "12800",
                "kamiPrice", "6400", "actuallyPrice", "6400", "centerId", "");
        assertEquals("93600", account(PHONE));
    }

    /**
     * Adds 2 of 1001 and 1 of 1004. A quantity of 41 for 1001 is refused because 40 are in stock,
     * while 3 is accepted. Deleting the second line leaves one, which must be ticked before
     * checkout is allowed. The pre-order then carries 3 units and 714000, that is 3 × 238000. Once
     * another order takes 38 of 1001, leaving 2, checkout is refused with the product's name and
     * the stock left.
     */
    @Test
    public void cartRaisesAQuantityDeletesALineAndChecksOut() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        StoreActivity store = store(driver);
        addToCart(store, "1001", 2);
        addToCart(store, "1004", 1);
        ShoppingCartActivity cart = cart(driver);
        ListView rows = cart.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 2);

        row(rows, 0).findViewById(R.id.txt_edit).performClick();
        // answer fills in and closes the dialog the edit button opened; -1 is
        // DialogInterface.BUTTON_POSITIVE.
        answer("41", -1);
        waitFor(() -> "库存不足，仅剩40件".equals(ShadowToast.getTextOfLatestToast()));
        row(rows, 0).findViewById(R.id.txt_edit).performClick();
        answer("3", -1);
        waitFor(() -> "3".equals(((TextView) row(rows, 0).findViewById(R.id.txt_odnum)).getText().toString()));
        row(rows, 1).findViewById(R.id.img_del).performClick();
        // null answers the delete dialog without typing anything.
        answer(null, -1);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        cart.findViewById(R.id.txt_sb_right).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        row(rows, 0).findViewById(R.id.item_listview_checkbox).performClick();
        cart.findViewById(R.id.txt_sb_right).performClick();
        Intent next = nextStarted(ShoppingCartPreOrderActivity.class);
        PerOrder perOrder = (PerOrder) next.getSerializableExtra("perOrder");
        assertEquals("714000", perOrder.getTotal());
        assertEquals(3, perOrder.getList().get(0).getNumber());

        // A separate order takes 38 of the 40 units, so the 3 in the cart no longer fit.
        place(PHONE, "1001", "38", "2001", "0");
        cart.findViewById(R.id.txt_sb_right).performClick();
        waitFor(() -> "米其林卡车轮胎 12R22.5库存不足，仅剩2件".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With 1000 kami, that is ¥10, two units of 1001 cost 4760.0 − 10.0 = 4750.0. Payment is
     * opened with the order's payId and type 1 rather than an order id. The order is stored with
     * channel 07 and centre 2001, the cart is emptied, and stock drops to 38.
     */
    @Test
    public void cartOrderPersonalTakesTheCartQuantitiesToAPickedCentre() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        ShopApi.setKami(PHONE, 1000);
        Activity preOrder = checkOut(driver, ShoppingCartPreOrderActivity.class);
        CheckBox kami = preOrder.findViewById(R.id.cbox_kami);
        waitFor(() -> kami.getVisibility() == View.VISIBLE);
        preOrder.findViewById(R.id.txt_sb_right).performClick();
        pickNearestCentre(preOrder);
        kami.performClick();
        assertEquals("需要支付4750.0元", ((TextView) preOrder.findViewById(R.id.txt_sb_left)).getText().toString());
        preOrder.findViewById(R.id.txt_sb_right).performClick();
        Intent payment = nextStarted(PaymentActivity.class);

        List<JsonObject> orders = OrderApi.orders(PHONE);
        assertEquals(1, orders.size());
        assertEquals(orders.get(0).get("payId").getAsString(), payment.getStringExtra("id"));
        assertEquals(1, payment.getIntExtra("type", 0));
        assertOrder(orders.get(0), "number", "2", "centerId", "2001", "channelType", "07", "kamiPrice", "1000",
                "actuallyPrice", "475000");
        assertTrue(cartLines(PHONE).isEmpty());
        assertEquals(38, ShopApi.stock("1001"));
    }

    /**
     * An enterprise checkout opens its own confirm screen, which submits without picking a centre.
     * The order is stored with no centre and the full 476000.
     */
    @Test
    public void cartOrderEnterpriseGoesThroughItsOwnScreen() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "1");
        Activity preOrder = checkOut(driver, ShoppingCartPreOrderEntActivity.class);
        preOrder.findViewById(R.id.txt_sb_right).performClick();
        Intent payment = nextStarted(PaymentActivity.class);
        assertOrder(OrderApi.orders(PHONE).get(0), "kind", "company", "payId", payment.getStringExtra("id"),
                "number", "2", "actuallyPrice", "476000", "centerId", "");
    }

    /**
     * The first payment uses the default WeChat option, and its entry screen's result is shown as
     * cancelled. Switching to Alipay reports failure, both as the result title and as a toast.
     * Neither outcome touches the order, which stays at state 0 with no payment time.
     */
    @Test
    public void paymentByWeChatAndByAlipayAnswersUnpaidAndTheResultSaysSo() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "1");
        PaymentActivity payment = payment(store(driver), "1002");
        payment.findViewById(R.id.btn_payment).performClick();
        Intent wx = nextStarted(WXPayEntryActivity.class);
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        PayOverActivity result = Robolectric.buildActivity(PayOverActivity.class, nextStarted(PayOverActivity.class)).setup().get();
        assertEquals("已取消支付", ((TextView) result.findViewById(R.id.txt_pay_title)).getText().toString());

        ((RadioButton) payment.findViewById(R.id.rbtn_zhifubao)).setChecked(true);
        payment.findViewById(R.id.btn_payment).performClick();
        result = Robolectric.buildActivity(PayOverActivity.class, nextStarted(PayOverActivity.class)).setup().get();
        assertEquals("支付失败", ((TextView) result.findViewById(R.id.txt_pay_title)).getText().toString());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertOrder(OrderApi.orders(PHONE).get(0), "orderState", "0", "payTime", "");
    }

    /**
     * The first order is paid again from a fresh PaymentActivity, and a successful WeChat result
     * leads, through the result screen's top button, to that order's enterprise detail. The order
     * stays at 0 until BackendServer.markPaid moves it to 10, and after that the pay-info call
     * refuses it as already paid or cancelled. For a second, personal account, an order marked
     * paid and then pickup-pending stands at 5 with pickupPending 1 and a six-digit code.
     */
    @Test
    public void paidResultOpensThePaidOrderAndOnlyTheProvidersNoticeMarksItPaid() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "1");
        StoreActivity store = store(driver);
        payment(store, "1002");
        String first = OrderApi.orders(PHONE).get(0).get("orderId").getAsString();
        PaymentActivity second = payment(store, "1004");
        // as OrderDetailsEntActivity opens it to pay the first order again
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(second, PaymentActivity.class).putExtra("id", first)).setup().get();
        // Sets the WeChat result of the next payment to 0, success.
        WXAPIFactory.setNextPayResult(0);
        payment.findViewById(R.id.btn_payment).performClick();
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class)).setup().get();
        PayOverActivity result = Robolectric.buildActivity(PayOverActivity.class, nextStarted(PayOverActivity.class)).setup().get();
        result.findViewById(R.id.btn_top).performClick();
        assertEquals(first, nextStarted(OrderDetailsEntActivity.class).getStringExtra("id"));
        assertOrder(OrderApi.orders(PHONE).get(0), "orderState", "0");

        BackendServer.markPaid(first);
        assertOrder(OrderApi.orders(PHONE).get(0), "orderState", "10", "unAuthNumber", "1");
        assertEquals("该订单已支付或已取消", call((net, h) -> net.getPayInFo(h,
                new AppWxPayController(first, PHONE, token(), "5", 0), "t")).getMsg());
        driver.signIn("13800000002", "123456", "0");
        String id = place("13800000002", "1004", "2", "2001", "0").getData().get(0).getAsJsonObject().get("orderId").getAsString();
        BackendServer.markPaid(id);
        BackendServer.markPickupPending(id);
        JsonObject paid = OrderApi.orders("13800000002").get(0);
        assertOrder(paid, "orderState", "5", "pickupPending", "1");
        assertTrue(paid.get("passWord").getAsString().matches("\\d{6}"));
    }

    /**
     * Ordering 3 of 1008 empties its stock, so the product shows 0 and buy-now answers with 库存不足.
     */
    @Test
    public void soldOutProductShowsNoStockAndRefusesBuyNow() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        assertEquals("1", place(PHONE, "1008", "3", "2001", "0").getState());
        CommodityPsnActivity product = product(store(driver), "1008").get();
        assertEquals("0", ((TextView) product.findViewById(R.id.txt_commodity_stocknum)).getText().toString());
        product.findViewById(R.id.txt_orders_com).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The launched app's store tab, its goods shown. */
    private static StoreActivity store(AppDriver driver) {
        // Launches the home screen and switches to the store tab. The store is returned only once
        // its grid has goods.
        HomeMainActivity home = driver.launch();
        ((RadioButton) home.findViewById(R.id.tab_btn_store)).setChecked(true);
        StoreActivity store = driver.showTab();
        GridView grid = store.findViewById(R.id.sgv_store);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return store;
    }

    /** What a tap on the store grid's cell of goodId starts. */
    private static Intent productIntent(StoreActivity store, String goodId) {
        GridView grid = store.findViewById(R.id.sgv_store);
        // Each cell is built with getView and a null convertView, and its store_lat child is
        // clicked for every cell matching goodId. The started intent is then checked to name
        // goodId.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Commodity) grid.getAdapter().getItem(i)).getGoodId().equals(goodId)) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.store_lat).performClick();
            }
        }
        Intent intent = nextStarted(CommodityPsnActivity.class);
        assertEquals(goodId, intent.getStringExtra("id"));
        return intent;
    }

    private static ActivityController<CommodityPsnActivity> product(StoreActivity store, String goodId) {
        ActivityController<CommodityPsnActivity> product =
                Robolectric.buildActivity(CommodityPsnActivity.class, productIntent(store, goodId)).setup();
        // The wait ends once the quantity field exists, which the callers below rely on.
        waitFor(() -> product.get().findViewById(R.id.et_goid) != null);
        return product;
    }

    private static void addToCart(StoreActivity store, String goodId, int number) {
        CommodityPsnActivity product = product(store, goodId).get();
        // The quantity starts at 1, so number − 1 plus taps reach number.
        for (int i = 1; i < number; i++) {
            product.findViewById(R.id.iv_plus).performClick();
        }
        product.findViewById(R.id.txt_shoppingcart_com).performClick();
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts keeps a later wait for the same 已加入购物车 text from matching this one.
        ShadowToast.reset();
    }

    /** 立即购买 on the product screen, and the confirm screen it opens. */
    private static <T extends Activity> T buyNow(CommodityPsnActivity product, Class<T> screen) {
        // The confirm screen class depends on the account kind, so the caller names the one it
        // expects.
        product.findViewById(R.id.txt_orders_com).performClick();
        Intent next = nextStarted(screen);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The cart, opened from the 我的 tab. */
    private static ShoppingCartActivity cart(AppDriver driver) {
        ((RadioButton) driver.home.findViewById(R.id.tab_btn_me)).setChecked(true);
        // Switches the home screen to the 我的 tab and opens the cart from its icon.
        MeActivity me = driver.showTab();
        me.findViewById(R.id.img_shopping_cart).performClick();
        return Robolectric.buildActivity(ShoppingCartActivity.class, nextStarted(ShoppingCartActivity.class)).setup().get();
    }

    /** Puts 2 of product 1001 in the cart and checks it out to the confirm screen of the account's kind. */
    private static <T extends Activity> T checkOut(AppDriver driver, Class<T> screen) {
        // Always leaves one cart line of 2 units of 1001, ticked, so the totals callers check are
        // fixed.
        addToCart(store(driver), "1001", 2);
        ShoppingCartActivity cart = cart(driver);
        ListView rows = cart.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        row(rows, 0).findViewById(R.id.item_listview_checkbox).performClick();
        cart.findViewById(R.id.txt_sb_right).performClick();
        Intent next = nextStarted(screen);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** An enterprise account's buy-now of goodId, up to the payment screen it opens. */
    private static PaymentActivity payment(StoreActivity store, String goodId) {
        // Uses the enterprise confirm screen, so the account must be signed in as kind 1.
        OrderAnConfirmEntActivity confirm = buyNow(product(store, goodId).get(), OrderAnConfirmEntActivity.class);
        confirm.findViewById(R.id.btn_comfirm_an_order).performClick();
        return Robolectric.buildActivity(PaymentActivity.class, nextStarted(PaymentActivity.class)).setup().get();
    }

    /** Opens the centre picker the caller asked for, taps the first (nearest) centre and returns it. */
    private static void pickNearestCentre(Activity caller) {
        // The caller must already have started the picker for a result, with state 0. The picker's
        // first page has 20 centres, and the first row is taken as the nearest. Its result is then
        // delivered back to the caller by hand.
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(0, pick.intent.getIntExtra("state", -1));
        ExperienceActivity centres = Robolectric.buildActivity(ExperienceActivity.class, pick.intent).setup().get();
        ListView rows = ((PullToRefreshListView) centres.findViewById(R.id.prlv_experience_centre)).getRefreshableView();
        waitFor(() -> hits(rows) == 20);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        centres.findViewById(R.id.txt_experience_submit).performClick();
        shadowOf(caller).receiveResult(pick.intent, shadowOf(centres).getResultCode(), shadowOf(centres).getResultIntent());
    }

    /** An NV21 preview frame showing a QR code of text on white. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side and is centred. For a 640×480 preview
        // that is 360 square, placed 60 rows down and 140 columns in.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // Every luma byte starts white at 0xFF. The chroma plane after the width×height luma bytes
        // is set to 0x80, which carries no colour.
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // Dark modules become luma 0 at the centred offset.
                    frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
                }
            }
        }
        return frame;
    }

    /** A personal order as OrderAnConfirmActivity sends it for a picked centre. */
    private static Backtrack place(String phone, String goodId, String number, String centerId, String kami) {
        // Returns the raw reply, so callers can check its state or read the new order id; the
        // account, centre and kami come from the caller.
        return call((net, h) -> net.placePersonalOrder(h,
                new PlacePersonalOrder("01", centerId, goodId, phone, number, token(), kami, 0), "t"));
    }

    private static String account(String phone) {
        // The kami balance is read from the first data element of the account reply.
        return call((net, h) -> net.userAccount(h, new ScoreRecord(phone, token()), "t"))
                .getData().get(0).getAsJsonObject().get("kami").getAsString();
    }

    private static List<JsonObject> cartLines(String phone) {
        // Page 0 with room for 200 lines is enough to fetch the whole cart; the lines come from
        // the list array of the first data element.
        Backtrack reply = call((net, h) -> net.cartList(h, new CartList(phone, token(), 0, 200), "t"));
        List<JsonObject> lines = new ArrayList<>();
        reply.getData().get(0).getAsJsonObject().getAsJsonArray("list").forEach(e -> lines.add(e.getAsJsonObject()));
        return lines;
    }
}
