/*
 * Runs end-to-end scenarios through AppDriver against BackendServer: the service-centre finder on
 * its list and map, picking a centre for an order, centre details and search, notices and
 * promotions with their unread counts, sign-out on a stale token, the personal centre, kami
 * balance and history, and crash reporting offline and online. Each test builds its own AppDriver,
 * clicks through screens, and builds each next screen from the intent the previous one started.
 * Server data is seeded through BackendServer, ShopApi, MessageApi and CrashApi, and replies are
 * awaited with waitFor.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.testin.agent.TestinAgent;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.AboutBusiness;
import com.ul.truckman.model.request.PersonalOrderDetail;
import com.ul.truckman.model.request.PlacePersonalOrder;
import com.ul.truckman.model.response.ServiceCenterItrm;
import com.ul.truckman.server.BackendServer;
import com.ul.truckman.server.CrashApi;
import com.ul.truckman.server.MessageApi;
import com.ul.truckman.server.ShopApi;
import com.ul.truckman.util.PreferenceUtils;
import com.ul.truckman.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.ul.truckman.AppDriver.call;
import static com.ul.truckman.AppDriver.hits;
import static com.ul.truckman.AppDriver.me;
import static com.ul.truckman.AppDriver.nextStarted;
import static com.ul.truckman.AppDriver.pull;
import static com.ul.truckman.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1–C7 service centres, messages, personal centre; K1–K3 kami; H5 crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class CentreMessageKamiJobsTest {
    /**
     * The single phone number behind every signed-in test; orders, kami and profiles seeded on the
     * server are tied to it.
     */
    private static final String PHONE = "13800000001";

    /**
     * JUnit runs this after every test, failed ones included, so a test that breaks mid-wait still
     * closes its windows and requests.
     */
    @After
    public void end() {
        AppDriver.end();
    }

    @Test
    public void finderShowsTheNearestCentresOnListAndMapLoadsMoreAndNavigatesToTheTappedOne() {
        ExperienceActivity finder = finder(new AppDriver());
        ListView rows = list(finder, R.id.prlv_experience_centre);
        assertEquals("卡车联盟北京朝阳服务中心", centre(rows, 0).getCenterName());
        assertEquals("卡车联盟北京丰台服务中心", centre(rows, 1).getCenterName());
        // The map's 20 markers match the first page of 20 rows; markers are found through their
        // content descriptions.
        assertEquals(20, texts(finder.findViewById(R.id.bmapView), true).size());

        // Pulling from the end loads the next page. The list grows from 20 to 24 rows, so that
        // page brings 4 centres, and the map gains markers for them too.
        pull(finder.findViewById(R.id.prlv_experience_centre), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> hits(rows) == 24);
        assertEquals("卡车联盟昆明服务中心", centre(rows, 23).getCenterName());
        assertTrue(texts(finder.findViewById(R.id.bmapView), true).contains("卡车联盟昆明服务中心"));

        // The position counts the headers, so this selects the first centre; its info window then
        // shows the centre's name with its distance from the fix AppDriver planted.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertTrue(texts(finder.findViewById(R.id.bmapView), false).contains("卡车联盟北京朝阳服务中心 距离7463米"));
        finder.findViewById(R.id.txt_experience_clear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安装百度地图app或app版本过低，是否使用网页版导航", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's posted work has started its activity before that activity
        // is read from the finder's shadow.
        AppDriver.idle();
        String route = shadowOf(finder).getNextStartedActivity().getDataString();
        assertTrue(route, route.contains("latlng:39.9219,116.4833"));
        // Submit opens the details of the selected centre, passing its id as an extra.
        finder.findViewById(R.id.txt_experience_submit).performClick();
        assertEquals("2001", nextStarted(ExperienceDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void orderConfirmPicksACentreFoundByNameInTheFinder() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        // The profile is seeded on the server before launch, so the screens find it on their first
        // request.
        ShopApi.setProfile(PHONE, "张三", "解放 牵引车", "京A12345");
        driver.launch();
        ((RadioButton) driver.home.findViewById(R.id.tab_btn_store)).setChecked(true);
        StoreActivity store = driver.showTab();
        // The store grid fills from a server reply, so its first child appears only after waiting.
        waitFor(() -> ((ViewGroup) store.findViewById(R.id.sgv_store)).getChildCount() > 0);
        ((ViewGroup) store.findViewById(R.id.sgv_store)).getChildAt(0).findViewById(R.id.store_lat).performClick();
        // Robolectric only records started intents, so each next screen is built by hand from the
        // intent the previous one started.
        CommodityPsnActivity product = Robolectric.buildActivity(CommodityPsnActivity.class,
                nextStarted(CommodityPsnActivity.class)).setup().get();
        waitFor(() -> product.findViewById(R.id.et_goid) != null);
        product.findViewById(R.id.txt_orders_com).performClick();
        OrderAnConfirmActivity confirm = Robolectric.buildActivity(OrderAnConfirmActivity.class,
                nextStarted(OrderAnConfirmActivity.class)).setup().get();
        confirm.findViewById(R.id.btn_comfirm_an_order).performClick();

        // The confirm screen starts the finder for a result; pick keeps the request so the result
        // can be fed back to it.
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        ExperienceActivity finder = Robolectric.buildActivity(ExperienceActivity.class, pick.intent).setup().get();
        ListView rows = list(finder, R.id.prlv_experience_centre);
        waitFor(() -> hits(rows) == 20);
        // A centre is selected before the search. Once the search replaces the list with its one
        // match, submit is disabled, so that earlier selection is not kept.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 3, 3);
        ((TextView) finder.findViewById(R.id.edit_exp_search)).setText("天津");
        finder.findViewById(R.id.txt_exp_search).performClick();
        waitFor(() -> hits(rows) == 1);
        assertFalse(finder.findViewById(R.id.txt_experience_submit).isEnabled());
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        finder.findViewById(R.id.txt_experience_submit).performClick();
        // The finder's result code and intent are handed to the confirm screen by hand;
        // receiveResult delivers them to its onActivityResult.
        shadowOf(confirm).receiveResult(pick.intent, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        assertEquals("卡车联盟天津港服务中心", AppDriver.text(confirm, R.id.txt_ep_district));
        assertEquals("天津市滨海新区港城大道66号", AppDriver.text(confirm, R.id.txt_ep_address));
    }

    @Test
    public void centreDetailsShowTheSeedCentreAndItsPhoneOpensACall() {
        ExperienceActivity finder = finder(new AppDriver());
        ListView rows = list(finder, R.id.prlv_experience_centre);
        // Header count plus 1 selects the second centre, whose details are checked below.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        finder.findViewById(R.id.txt_experience_submit).performClick();
        ExperienceDetailsActivity details = Robolectric.buildActivity(ExperienceDetailsActivity.class,
                nextStarted(ExperienceDetailsActivity.class)).setup().get();
        waitFor(() -> "卡车联盟北京丰台服务中心".equals(AppDriver.text(details, R.id.txt_centerName)));
        assertEquals("重卡维修，配件销售。", AppDriver.text(details, R.id.txt_centerIntroduction));
        assertEquals("北京市丰台区南四环西路186号", AppDriver.text(details, R.id.txt_centerAddress));
        assertEquals("李师傅", AppDriver.text(details, R.id.txt_centerContact));
        // The slide pager is the first child of experience_anim_circle, and its adapter holds two
        // pages.
        ViewPager slides = (ViewPager) ((ViewGroup) details.findViewById(R.id.experience_anim_circle)).getChildAt(0);
        assertEquals(2, slides.getAdapter().getCount());
        details.findViewById(R.id.btn_centerPhoneNumber).performClick();
        // The phone button starts CallActivity with the centre's name and number as extras rather
        // than dialling directly.
        Intent call = nextStarted(CallActivity.class);
        assertEquals("卡车联盟北京丰台服务中心", call.getStringExtra("NAME"));
        assertEquals("01063002002", call.getStringExtra("NUMBER"));
    }

    @Test
    public void searchScreenFromTheFinderToolbarShowsOnlyTheLastSearchsCentres() {
        ExperienceActivity finder = finder(new AppDriver());
        // clickMenuItem fires the options item as if the toolbar's search had been tapped.
        shadowOf(finder).clickMenuItem(R.id.action_search);
        ExperienceSearchActivity search = Robolectric.buildActivity(ExperienceSearchActivity.class,
                nextStarted(ExperienceSearchActivity.class)).setup().get();
        ListView rows = search.findViewById(R.id.lv_experience_search);
        SearchView box = search.findViewById(R.id.sv_experience);
        // Each submitted query replaces the list: first one match, then two, the second being
        // centre 2002, so nothing from the earlier query remains.
        box.setQuery("港城大道", true);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        box.setQuery("北京", true);
        waitFor(() -> rows.getAdapter().getCount() == 2 && "2002".equals(((ServiceCenterItrm) rows.getAdapter().getItem(1)).getCenterId()));
        // This list has no header, so position 1 is the second row.
        rows.performItemClick(null, 1, 1);
        assertEquals("2002", nextStarted(ExperienceDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void noticesPageOpenTheirOrderAndReadOnesLeaveTheUnreadCount() {
        AppDriver driver = new AppDriver();
        String token = driver.signIn(PHONE, "123456", "0");
        String paid = null;
        // Four orders are placed and each is marked paid; paid ends up holding the last order's
        // id, whose notice is expected first.
        for (int i = 1; i <= 4; i++) {
            Backtrack order = call((net, h) -> net.placePersonalOrder(h, new PlacePersonalOrder("01", "2001", "1002", PHONE, "1", token, "0", 0), "t"));
            paid = order.getData().get(0).getAsJsonObject().get("orderId").getAsString();
            BackendServer.markPaid(paid);
        }
        MeActivity me = me(driver);
        // Identity "0" hides the layou_myuser menu that the enterprise test below sees.
        assertEquals(View.GONE, me.findViewById(R.id.layou_myuser).getVisibility());
        // 6 unread matches the 6 notices the list holds after paging, so every notice starts
        // unread.
        waitFor(() -> "6".equals(AppDriver.text(me, R.id.txt_message_pint)));
        me.findViewById(R.id.layou_message).performClick();
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class,
                nextStarted(MessageActivity.class)).setup();
        PullToRefreshListView notices = fragmentList(messages.get(), InformFragment.class, R.id.prlv_info);
        ListView rows = notices.getRefreshableView();
        // Pages hold 5 notices: the first page shows 5, and the pull from the end brings the
        // sixth.
        waitFor(() -> hits(rows) == 5);
        assertEquals("订单" + paid + "已支付，请到服务中心取货", text(rows, 0, R.id.txt_inform_content));
        pull(notices, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> hits(rows) == 6);
        assertEquals("系统升级通知", text(rows, 5, R.id.txt_inform_title));

        // Opening the first notice's order counts as reading it.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertEquals(paid, nextStarted(OrderDetailsActivity.class).getStringExtra("id"));
        // Cycling the screen through pause, stop, start and resume reloads the list back to its
        // first page of 5.
        messages.pause().stop().start().resume();
        waitFor(() -> hits(rows) == 5);
        // Tapping the fifth row reads a second notice, so the server's count falls from 6 to 4.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 4, 4);
        waitFor(() -> "4".equals(unread()));

        ((RadioButton) driver.home.findViewById(R.id.tab_btn_truckman)).setChecked(true);
        // Switching to another tab and back pauses and resumes the same MeActivity; that resume is
        // what must bring its badge to 4.
        driver.showTab();
        ((RadioButton) driver.home.findViewById(R.id.tab_btn_me)).setChecked(true);
        driver.showTab();
        waitFor(() -> "4".equals(AppDriver.text(me, R.id.txt_message_pint)));
    }

    @Test
    public void promotionsOpenTheirPageOrProductCountEachTapAndPage() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        me(driver).findViewById(R.id.layou_message).performClick();
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class,
                nextStarted(MessageActivity.class)).setup();
        PullToRefreshListView promotions = fragmentList(messages.get(), PopularizeFragment.class, R.id.prlv_popularize);
        ListView rows = promotions.getRefreshableView();
        waitFor(() -> hits(rows) == 5);
        assertEquals("行车记录仪新品上市", text(rows, 0, R.id.txt_popular_title));
        pull(promotions, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> hits(rows) == 6);

        // Row 2 opens a web page and row 0 opens a product with channel type 06.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 2);
        assertEquals("http://app.shop.example:8810/site/about.do", nextStarted(WebActivity.class).getStringExtra("url"));
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent product = nextStarted(CommodityPsnActivity.class);
        assertEquals("1012", product.getStringExtra("id"));
        assertEquals("06", product.getStringExtra("channelType"));
        // The server counts taps per promotion id; both counts are awaited together because they
        // are reported asynchronously.
        waitFor(() -> MessageApi.taps("6006") == 1 && MessageApi.taps("6004") == 1);
        // After the lifecycle cycle the list is back to a single page of 5.
        messages.pause().stop().start().resume();
        waitFor(() -> hits(rows) == 5);
    }

    @Test
    public void messagesWithAnOldTokenSignOut() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        MeActivity me = me(driver);
        // The token changes only in the prefs after launch, so the server no longer matches it
        // when the message screen asks.
        PreferenceUtils.setPrefString(driver.app, "token", "old-token");
        me.findViewById(R.id.layou_message).performClick();
        // The message screen's request is refused on that token; the app then starts InitActivity,
        // empties the stored account and shows a toast.
        Robolectric.buildActivity(MessageActivity.class, nextStarted(MessageActivity.class)).setup();
        nextStarted(InitActivity.class);
        assertEquals("", PreferenceUtils.getPrefString(driver.app, "account", null));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalCentreOfAnEnterpriseShowsItsMenuUnreadCountAboutAndCallsAnAdvisoryNumber() {
        AppDriver driver = new AppDriver();
        // Identity "1" shows layou_myuser and layou_accredit on the personal centre.
        driver.signIn(PHONE, "123456", "1");
        MeActivity me = me(driver);
        assertEquals(View.VISIBLE, me.findViewById(R.id.layou_myuser).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.layou_accredit).getVisibility());
        waitFor(() -> "2".equals(AppDriver.text(me, R.id.txt_message_pint)));
        me.findViewById(R.id.layou_about).performClick();
        assertEquals("http://app.shop.example:8810/site/about.do", nextStarted(WebActivity.class).getStringExtra("url"));

        me.findViewById(R.id.layou_advisory).performClick();
        AdvisoryActivity advisory = Robolectric.buildActivity(AdvisoryActivity.class,
                nextStarted(AdvisoryActivity.class)).setup().get();
        ListView numbers = advisory.findViewById(R.id.lv_advisory);
        // Eight advisory numbers are listed; tapping position 2 asks for confirmation with the
        // number, a CRLF and the question.
        assertEquals(8, numbers.getAdapter().getCount());
        numbers.performItemClick(null, 2, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("020-55500003\r\n确定要拨打吗？", shadowOf(dialog).getMessage().toString());
        // Confirming posts its work, so the test idles before reading the ACTION_CALL intent with
        // its tel: URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent call = shadowOf(advisory).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:020-55500003", call.getDataString());
    }

    @Test
    public void kamiScreenShowsTheBalanceAndTheRules() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        // The balance is seeded on the server, and the screen shows it as the text of
        // img_user_head.
        ShopApi.setKami(PHONE, 35);
        KaMiActivity kami = kami(driver).get();
        waitFor(() -> "35".equals(AppDriver.text(kami, R.id.img_user_head)));
        kami.findViewById(R.id.txt_guizhes).performClick();
        assertEquals("http://app.example:8810/site/aboutKami.do", nextStarted(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void sharingAnOfferToTheTimelineCreditsItsKami() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        ShopApi.setKami(PHONE, 35);
        ActivityController<KaMiActivity> kami = kami(driver);
        waitFor(() -> "35".equals(AppDriver.text(kami.get(), R.id.img_user_head)));
        // Sharing the first offer credits 20 kami: the balance goes from 35 to 55 once the screen
        // reloads on resume.
        share(kami.get(), 0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        kami.pause().stop().start().resume();
        waitFor(() -> "55".equals(AppDriver.text(kami.get(), R.id.img_user_head)));
    }

    @Test
    public void kamiHistoryListsTheRewardOfASharedOfferAndTheKamiAnOrderTakesAndGivesBack() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "123456", "0");
        KaMiActivity kami = kami(driver).get();
        // Sharing offer 1 credits +10, and the order then takes 4. The history lists the newest
        // entry first, so the -4 row sits above the +10 row.
        share(kami, 1);
        String orderId = call((net, h) -> net.placePersonalOrder(h, new PlacePersonalOrder("01", "2001", "1003", PHONE,
                "1", AppDriver.token(), "4", 0), "t")).getData().get(0).getAsJsonObject().get("orderId").getAsString();
        ListView rows = history(kami, 2);
        assertEquals("订单" + orderId + "抵扣", text(rows, 0, R.id.report_item_date));
        assertEquals("-4", text(rows, 0, R.id.report_item_no));
        assertEquals("分享给微信好友", text(rows, 1, R.id.report_item_date));
        assertEquals("+10", text(rows, 1, R.id.report_item_no));

        // Cancelling the order gives the 4 back as a third and newest row.
        call((net, h) -> net.personalOrderCancel(h, new PersonalOrderDetail(PHONE, orderId, AppDriver.token()), "t"));
        assertEquals("+4", text(history(kami, 3), 0, R.id.report_item_no));
    }

    @Test
    public void aBackgroundCrashIsStoredOfflinePassedOnAndUploadedWithTheNextCrashOnline() throws Exception {
        AppDriver driver = new AppDriver();
        ConnectivityManager network = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The crash agent keeps unsent reports in this file under the app's files directory.
        File store = new File(driver.app.getFilesDir(), "testin_crash.json");
        List<Throwable> passedOn = new ArrayList<>();
        // The agent's singleton and the JVM-wide default handler are saved so the finally block
        // can restore both for later tests.
        Field singleton = com.testin.agent.a.d.class.getDeclaredField("instance");
        singleton.setAccessible(true);
        Object handler = singleton.get(null);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // With no active network, the crash is stored in the file rather than sent.
            shadowOf(network).setActiveNetworkInfo(null);
            // passedOn records what the agent hands on to the handler it found installed, showing
            // that the crash still reaches it.
            crashInANewProcess(singleton, (thread, e) -> passedOn.add(e), "offline");
            assertEquals("offline", passedOn.get(0).getMessage());
            // The store is a JSON array holding one entry, whose data.stack holds the exception,
            // and nothing has reached CrashApi yet.
            JSONArray stored = new JSONArray(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
            assertEquals(1, stored.length());
            assertTrue(stored.getJSONObject(0).getJSONObject("data").getString("stack").contains("IllegalStateException: offline"));
            assertTrue(CrashApi.reports().isEmpty());

            // With a connected mobile network, the next crash is sent, and the stored one is sent
            // along with it.
            shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            crashInANewProcess(singleton, (thread, e) -> passedOn.add(e), "online");
            assertEquals("online", passedOn.get(1).getMessage());
            List<JsonObject> reports = CrashApi.reports();
            // Two reports arrive, the online crash first and the stored offline one second; the
            // store remains as an empty array rather than being deleted.
            assertEquals(2, reports.size());
            assertTrue(reports.get(0).getAsJsonObject("data").get("stack").getAsString().contains("online"));
            assertTrue(reports.get(1).getAsJsonObject("data").get("stack").getAsString().contains("offline"));
            assertEquals(0, new JSONArray(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)).length());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            singleton.set(null, handler);
        }
    }

    // ---- helpers ----

    /**
     * A crash on a background thread of a freshly started app whose crash handler found `previous`
     * installed. The handler (com.testin.agent.a.d) is a process-wide singleton that keeps the first
     * Application and handles one crash per process; Robolectric runs every test's Application in one
     * JVM, so it is dropped here as a new process would start without it, and installed again by the
     * app's start (YDTApplication calls TestinAgent.init).
     */
    private static void crashInANewProcess(Field singleton, Thread.UncaughtExceptionHandler previous, String message)
            throws Exception {
        // Clearing the singleton lets init install a fresh handler that chains to previous.
        singleton.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        TestinAgent.init(RuntimeEnvironment.getApplication());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // The uncaught exception runs the handler on the crashing thread before it ends, so the
        // checks after join read its results. If the thread is still alive after 20 s, join
        // returns anyway.
        thread.join(20000);
    }

    /** The service-centre finder, opened from the home page's tile, its first page of centres shown. */
    private static ExperienceActivity finder(AppDriver driver) {
        // The tab shown first is TruckMainActivity; its view2 tile starts the finder, and the
        // helper returns only once the first page of 20 is listed.
        driver.launch();
        ((TruckMainActivity) driver.showTab()).findViewById(R.id.view2).performClick();
        ExperienceActivity finder = Robolectric.buildActivity(ExperienceActivity.class,
                nextStarted(ExperienceActivity.class)).setup().get();
        ListView rows = list(finder, R.id.prlv_experience_centre);
        waitFor(() -> hits(rows) == 20);
        return finder;
    }

    private static ActivityController<KaMiActivity> kami(AppDriver driver) {
        // Opens 我的 and taps its kami image; the controller is returned so a test can cycle the
        // screen's lifecycle.
        me(driver).findViewById(R.id.img_kami).performClick();
        return Robolectric.buildActivity(KaMiActivity.class, nextStarted(KaMiActivity.class)).setup();
    }

    /** 获取 → the share button of offer row `index` → WeChat's answer, which the system then closes. */
    private static void share(KaMiActivity kami, int index) {
        kami.findViewById(R.id.layou_huoqu).performClick();
        KaMiHuoQuActivity offers = Robolectric.buildActivity(KaMiHuoQuActivity.class,
                nextStarted(KaMiHuoQuActivity.class)).setup().get();
        ListView rows = offers.findViewById(R.id.listViewsb);
        // Two offers are listed, and index picks which one is shared.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // The row view is built by the adapter rather than taken from the list, so the click works
        // before the list has laid out its children.
        rows.getAdapter().getView(index, null, rows).findViewById(R.id.txt_2b).performClick();
        ActivityController<WXEntryActivity> answer = Robolectric.buildActivity(WXEntryActivity.class,
                nextStarted(WXEntryActivity.class)).setup();
        // The answer screen finishes itself during setup; destroying it completes its lifecycle so
        // it leaves no window behind.
        assertTrue(answer.get().isFinishing());
        answer.destroy();
    }

    /** 记录 on the kami screen: the history list, once it holds `count` rows. */
    private static ListView history(KaMiActivity kami, int count) {
        // Each call opens a new history screen, so the rows reflect the server at that moment.
        kami.findViewById(R.id.txt_jilu).performClick();
        KaMiJiLuActivity history = Robolectric.buildActivity(KaMiJiLuActivity.class,
                nextStarted(KaMiJiLuActivity.class)).setup().get();
        ListView rows = history.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == count);
        return rows;
    }

    /** The unread-notice count the server gives the signed-in account. */
    private static String unread() {
        // Asks the server directly through Network, bypassing the screens; the count is
        // noReadNotice of the first data entry.
        return call((net, h) -> net.aboutBusiness(h, new AboutBusiness(PHONE, AppDriver.token(), "0"), "t"))
                .getData().get(0).getAsJsonObject().get("noReadNotice").getAsString();
    }

    private static ListView list(Activity activity, int id) {
        // The finder's lists are pull-to-refresh wrappers; the inner ListView holds the headers
        // and rows.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static PullToRefreshListView fragmentList(MessageActivity messages, Class<? extends Fragment> kind, int id) {
        // Searches the message screen's fragments for one of the given class; that fragment must
        // already have its view, or getView returns null.
        for (Fragment fragment : messages.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError(kind + " not shown");
    }

    private static ServiceCenterItrm centre(ListView rows, int index) {
        // Adds the header count so that index 0 is the first centre.
        return (ServiceCenterItrm) rows.getAdapter().getItem(rows.getHeaderViewsCount() + index);
    }

    private static String text(ListView rows, int index, int id) {
        // Builds a fresh row view through the adapter, skipping headers, then reads the text of
        // its child with that id.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + index, null, rows);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Marker titles (markers) or texts of the other views (the info window) shown on the map. */
    private static List<String> texts(View view, boolean markers) {
        // Markers carry their titles as content descriptions, while the info window's lines are
        // TextViews. One walk collects either kind and descends into every child, hidden ones
        // included.
        List<String> found = new ArrayList<>();
        if (markers && view.getContentDescription() != null) {
            found.add(view.getContentDescription().toString());
        }
        if (!markers && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), markers));
            }
        }
        return found;
    }
}
