package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.ul.truckman.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1 start and tabs, H2 home page, H3 web page screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @After
    public void end() {
        AppDriver.end();
    }

    @Test
    public void startStoresDeviceIdsAndOpensHomeWhoseSignedInTabsAskForSignIn() {
        AppDriver driver = new AppDriver();
        HomeMainActivity home = driver.launch();
        assertFalse(PreferenceUtils.getPrefString(driver.app, "uuid", "").isEmpty());
        assertFalse(PreferenceUtils.getPrefString(driver.app, "regId", "").isEmpty());
        assertTrue(driver.showTab() instanceof TruckMainActivity);

        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, home.getTabHost().getCurrentTab());
        assertTrue(((RadioButton) home.findViewById(R.id.tab_btn_truckman)).isChecked());

        ((RadioButton) home.findViewById(R.id.tab_btn_store)).setChecked(true);
        assertTrue(driver.showTab() instanceof StoreActivity);

        driver.signIn("13800000001", "123456", "0");
        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        assertEquals(3, home.getTabHost().getCurrentTab());
        assertTrue(driver.showTab() instanceof MeActivity);

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homePageShowsTheSeedAdsAndEachTapDoesWhatItsPushTypeSays() {
        AppDriver driver = new AppDriver();
        HomeMainActivity home = driver.launch();
        TruckMainActivity page = driver.showTab();
        ViewPager pager = (ViewPager) ((ViewGroup) page.findViewById(R.id.infinite_anim_circle)).getChildAt(0);
        assertTrue(AppDriver.idleUntil(() -> pager.getAdapter().getCount() == 5, 5000));

        clickSlide(pager, 0);
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.shop.example:8810/site/about.do", web.getStringExtra("url"));
        clickSlide(pager, 1);
        Intent product = shadowOf(page).getNextStartedActivity();
        assertEquals(CommodityPsnActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("id"));
        clickSlide(pager, 3);
        assertEquals(2, home.getTabHost().getCurrentTab());

        page.findViewById(R.id.view2).performClick();
        Intent centres = shadowOf(page).getNextStartedActivity();
        assertEquals(ExperienceActivity.class.getName(), centres.getComponent().getClassName());
        assertEquals(1, centres.getIntExtra("state", 0));
        page.findViewById(R.id.view9).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.view6).performClick();
        assertEquals("功能建设中，敬请期待！", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.view4).performClick();
        assertEquals("http://map.baidu.com/mobile/", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPageShowsItsAddress() {
        new AppDriver();
        Intent intent = new Intent().putExtra("url", "http://app.shop.example:8810/site/about.do");
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertNotNull(view);
        assertEquals("http://app.shop.example:8810/site/about.do", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aReplyThatIsNotTheJsonReplyReachesTheCallerAsANetworkError() {
        AppDriver driver = new AppDriver();
        String[] reply = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.what + " " + msg.obj;
            }
        };
        // the about page answers HTML
        ((YDTApplication) driver.app).getNetwork().connectByBeanAndUrl(handler, null, "/site/about.do", 1, -1);
        AppDriver.waitFor(() -> reply[0] != null);
        assertEquals("-1 网络异常，请检查数据连接！", reply[0]);
    }

    /** Shows slide `index` and taps it. */
    private static void clickSlide(ViewPager pager, int index) {
        pager.setCurrentItem(index, false);
        AppDriver.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("slide " + index + " not shown");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
