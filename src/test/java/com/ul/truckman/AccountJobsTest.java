/*
 * Robolectric tests that drive the account screens and the update download end to end. Each test
 * makes an AppDriver, launches or builds activities, fills fields with type and presses buttons
 * with performClick. It follows each started intent with open, which takes it from the starter's
 * queue. Answers from BackendServer arrive asynchronously, so the checks after a request sit in
 * AppDriver.idleUntil with a 5000 ms limit. Input checks that raise a toast at once are asserted
 * directly. Results are read from toasts, finishing states and preferences through pref. The
 * verification codes the server sends come from BackendServer.lastCode, and AppDriver.end runs
 * after every test.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ul.truckman.frame.Common;
import com.ul.truckman.server.AccountApi;
import com.ul.truckman.server.BackendServer;
import com.ul.truckman.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ul.truckman.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1–A8 account jobs and H4 version update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Eleven digits; the ten-digit variants used in the tests exercise the phone-length check.
     */
    private static final String PHONE = "13800138000";

    @After
    public void end() {
        AppDriver.end();
    }

    /**
     * Follows registration from the signed-out 我的 tab, entering the code BackendServer recorded
     * for the phone. It then checks the stored account, the hashed password, identity "0", a token
     * and that both sign-up and sign-in finished.
     */
    @Test
    public void newDriverRegistersWithTheSentCodeAndLandsOnTheProfile() {
        AppDriver driver = new AppDriver();
        Activity signIn = signInFrom(driver.launch());
        signIn.findViewById(R.id.txt_register).performClick();
        SignUpActivity signUp = open(shadowOf(signIn).getNextStartedActivity());
        View form = page(signUp, SignUpPsnFragment.class);

        type(form, R.id.edt_ref_phone, PHONE);
        View codeButton = form.findViewById(R.id.btn_verification_code);
        codeButton.performClick();
        // A disabled code button is taken as the sign that the code request went out.
        assertTrue(AppDriver.idleUntil(() -> !codeButton.isEnabled(), 5000));
        type(form, R.id.edt_ref_code, BackendServer.lastCode(PHONE));
        type(form, R.id.edt_ref_password, "abc123");
        type(form, R.id.edt_ref_password_verify, "abc123");
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
        form.findViewById(R.id.btn_ref_next).performClick();

        assertTrue(AppDriver.idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null, 5000));
        Intent profile = shadowOf(signUp).getNextStartedActivity();
        assertEquals(SignUpInfoPsnActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(0, profile.getIntExtra("state", -1));
        assertEquals(PHONE, pref(driver, "account"));
        // The stored password is Common.passwordHash of phone and password, never the plain text.
        assertEquals(Common.passwordHash(PHONE, "abc123"), pref(driver, "password"));
        assertEquals("0", pref(driver, "identity"));
        assertFalse(pref(driver, "token").isEmpty());
        assertTrue(signUp.isFinishing() && signIn.isFinishing());

        // The profile screen is built from the intent sign-up started, so it sees the same state
        // extra of 0.
        ActivityController<SignUpInfoPsnActivity> screen = Robolectric.buildActivity(SignUpInfoPsnActivity.class, profile).setup();
        assertEquals(PHONE, text(screen.get(), R.id.txt_ref_phoneinfo));
        screen.get().findViewById(R.id.txt_ref_clear).performClick();
        screen.pause().stop().destroy();
        // The toast is checked only after the screen has been torn down by pause, stop and
        // destroy.
        assertEquals("注册成功，卡车联盟欢迎您的加入！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Completes a driver profile through the two picker screens and checks that reopening it loads
     * the saved values back.
     */
    @Test
    public void profileIsCompletedWithTheTruckTypeAndPlatePickers() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "abc123", "0");
        HomeMainActivity home = driver.launch();
        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        MeActivity me = driver.showTab();
        me.findViewById(R.id.img_user_head).performClick();
        Intent edit = shadowOf(me).getNextStartedActivity();
        SignUpInfoPsnActivity profile = open(edit);
        // The screen shows a progress dialog while it loads the profile; editing starts only after
        // it closes.
        assertTrue(AppDriver.idleUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 5000));
        assertEquals("", text(profile, R.id.txt_ref_car_type));

        profile.findViewById(R.id.txt_ref_car_type).performClick();
        // Peek leaves the request queued, so returnResult can later take it with
        // getNextStartedActivityForResult.
        Activity types = open(shadowOf(profile).peekNextStartedActivityForResult().intent);
        pick(types, R.id.lv_car, "奔驰");
        pick(types, R.id.lv_car, "厢式车");
        types.findViewById(R.id.txt_car_confirm).performClick();
        returnResult(profile, types);
        profile.findViewById(R.id.txt_ref_car_num).performClick();
        Activity plate = open(shadowOf(profile).peekNextStartedActivityForResult().intent);
        pick(plate, R.id.lv_carnum, "京");
        pick(plate, R.id.lv_carnum, "A");
        type(plate, R.id.edt_carnum_num, "12345");
        plate.findViewById(R.id.txt_carnum_confirm).performClick();
        returnResult(profile, plate);
        type(profile, R.id.edt_ref_name, "张师傅");
        profile.findViewById(R.id.txt_ref_confirm).performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("资料保存成功"), 5000));

        SignUpInfoPsnActivity again = open(edit);
        // The plate reads as the two picked rows followed by the typed digits, and the type as
        // brand and kind joined by one space.
        assertTrue(AppDriver.idleUntil(() -> text(again, R.id.txt_ref_car_num).equals("京A12345"), 5000));
        assertEquals("奔驰 厢式车", text(again, R.id.txt_ref_car_type));
        assertEquals("张师傅", text(again, R.id.edt_ref_name));
    }

    /**
     * Signs out from settings, then signs in again from the 我的 tab and expects a fresh token that
     * differs from the one the first sign-in returned.
     */
    @Test
    public void settingsShowTheVersionAndSignOutThenSignInAgainGivesANewSession() {
        AppDriver driver = new AppDriver();
        String oldToken = driver.signIn(PHONE, "abc123", "1");
        HomeMainActivity home = driver.launch();
        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        MeActivity me = driver.showTab();
        me.findViewById(R.id.layou_setting).performClick();
        Activity settings = open(shadowOf(me).getNextStartedActivity());
        assertEquals("当前版本号：1.0", text(settings, R.id.txt_versionName));
        // The online-update marker stays hidden while no newer version is published; compare the
        // check after publishVersion further down.
        assertEquals(View.GONE, settings.findViewById(R.id.txt_online_update).getVisibility());

        settings.findViewById(R.id.btn_logout).performClick();
        assertTrue(settings.isFinishing());
        // Signing out finishes settings and sends home back to tab 0, with the three session
        // preferences emptied.
        assertEquals(0, home.getTabHost().getCurrentTab());
        for (String key : new String[]{"account", "password", "token"}) {
            assertEquals(key, "", pref(driver, key));
        }

        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        Activity signIn = open(shadowOf(home).getNextStartedActivity());
        type(signIn, R.id.edit_phone, PHONE);
        type(signIn, R.id.edit_password, "abc123");
        signIn.findViewById(R.id.btn_login).performClick();
        assertTrue(AppDriver.idleUntil(signIn::isFinishing, 5000));
        assertEquals(PHONE, pref(driver, "account"));
        assertEquals("1", pref(driver, "identity"));
        assertEquals(Common.passwordHash(PHONE, "abc123"), pref(driver, "password"));
        assertFalse(pref(driver, "token").isEmpty() || pref(driver, "token").equals(oldToken));
    }

    /**
     * Bad input is refused on the spot; an unknown phone and a wrong password are refused by the
     * server. A correct sign-in with an incomplete profile then finishes sign-in and opens the
     * profile screen with state 1.
     */
    @Test
    public void signInRefusesBadInputAndSendsAnIncompleteProfileToBeCompleted() {
        AppDriver driver = new AppDriver();
        driver.launch();
        BackendServer.createUser(PHONE, "abc123", "0");
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent().putExtra("state", 1)).setup().get();
        // A ten-digit phone and a five-character password are refused before any request, so their
        // toasts are asserted without waiting.
        login(signIn, "1380013800", "abc123");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        login(signIn, PHONE, "abc12");
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        login(signIn, "13900139000", "abc123");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("该手机号尚未注册"), 5000));
        login(signIn, PHONE, "abc124");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("密码错误"), 5000));
        // Server refusals leave sign-in open and its progress dialog closed.
        assertFalse(signIn.isFinishing() || ShadowProgressDialog.getLatestDialog().isShowing());

        login(signIn, PHONE, "abc123");
        assertTrue(AppDriver.idleUntil(signIn::isFinishing, 5000));
        Intent profile = shadowOf(signIn).getNextStartedActivity();
        assertEquals(SignUpInfoPsnActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("state", -1));
        assertEquals("0", pref(driver, "identity"));
        assertEquals(Common.passwordHash(PHONE, "abc123"), pref(driver, "password"));
        assertFalse(pref(driver, "token").isEmpty());
    }

    /**
     * Refusals on the registration form. A ten-digit phone leaves the code button disabled, and a
     * three-digit code is refused at once. A code sent to another phone and a phone that is
     * already registered are refused by the server. Nothing is stored, and sign-up stays open.
     */
    @Test
    public void registrationRefusesAShortPhoneAShortCodeAnotherPhonesCodeAndAPhoneTwice() {
        AppDriver driver = new AppDriver();
        driver.launch();
        BackendServer.createUser("13900139000", "abc123", "0");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View form = page(signUp, SignUpPsnFragment.class);
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
        signUp(form, "1380013800", "1234");
        assertFalse(form.findViewById(R.id.btn_verification_code).isEnabled());
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(form, R.id.edt_ref_phone, PHONE);
        form.findViewById(R.id.btn_verification_code).performClick();
        assertTrue(AppDriver.idleUntil(() -> BackendServer.lastCode(PHONE) != null, 5000));
        signUp(form, PHONE, "123");
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        signUp(form, "13700137000", BackendServer.lastCode(PHONE));
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("验证码错误"), 5000));
        signUp(form, "13900139000", "1234");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("该手机号已注册"), 5000));
        assertTrue(pref(driver, "account").isEmpty() && !signUp.isFinishing());
    }

    /**
     * Company registration: the company page checks its fields first, then opens a separate phone
     * form. Afterwards the account screen shows the company data and lets the contact name be
     * changed, but not emptied.
     */
    @Test
    public void companyRegistersThenEditsItsContactName() {
        AppDriver driver = new AppDriver();
        HomeMainActivity home = driver.launch();
        Activity signIn = signInFrom(home);
        signIn.findViewById(R.id.txt_register).performClick();
        SignUpActivity signUp = open(shadowOf(signIn).getNextStartedActivity());
        View company = page(signUp, SignUpEntFragment.class);
        company.findViewById(R.id.btn_ref_next).performClick();
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
        type(company, R.id.edt_ref_contactName, "王经理");
        type(company, R.id.edt_ref_comBizLicense, "91110105MA01");
        type(company, R.id.edt_ref_comName, "北京顺达物流有限公司");
        company.findViewById(R.id.btn_ref_next).performClick();
        // The company page continues in its own activity, not in the pager fragment used for
        // drivers.
        Activity form = open(shadowOf(signUp).getNextStartedActivity());
        type(form, R.id.edt_ref_phone, PHONE);
        form.findViewById(R.id.btn_verification_code).performClick();
        assertTrue(AppDriver.idleUntil(() -> BackendServer.lastCode(PHONE) != null, 5000));
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
        // The form is an activity here, so the View-based signUp helper gets its decor view.
        signUp(form.getWindow().getDecorView(), PHONE, BackendServer.lastCode(PHONE));
        assertTrue(AppDriver.idleUntil(form::isFinishing, 5000));
        // A company registration stores identity "1", where a driver's stored "0" earlier.
        assertEquals("1", pref(driver, "identity"));
        assertEquals(Common.passwordHash(PHONE, "abc123"), pref(driver, "password"));

        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        MeActivity me = driver.showTab();
        me.findViewById(R.id.img_user_head).performClick();
        Intent data = shadowOf(me).getNextStartedActivity();
        Activity account = open(data);
        // The account screen reuses the truck-type and plate fields for the company name and the
        // licence number.
        assertTrue(AppDriver.idleUntil(() -> text(account, R.id.txt_ref_car_type).equals("北京顺达物流有限公司"), 5000));
        assertEquals("91110105MA01", text(account, R.id.txt_ref_car_num));
        assertEquals(PHONE, text(account, R.id.txt_ref_phoneinfo));
        assertEquals("王经理", text(account, R.id.edt_ref_name));
        type(account, R.id.edt_ref_name, "");
        account.findViewById(R.id.txt_ref_confirm).performClick();
        assertEquals("资料不完善，保存失败", ShadowToast.getTextOfLatestToast());
        type(account, R.id.edt_ref_name, "李经理");
        account.findViewById(R.id.txt_ref_confirm).performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("联系人已修改"), 5000));
        Activity again = open(data);
        assertTrue(AppDriver.idleUntil(() -> text(again, R.id.edt_ref_name).equals("李经理"), 5000));
    }

    /**
     * Changes the password in settings: the server refuses a wrong old password, and a mismatched
     * repeat is refused at once. After the change, only the new password signs in.
     */
    @Test
    public void passwordChangedInSettingsIsTheOneSignInTakes() {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "abc123", "1");
        HomeMainActivity home = driver.launch();
        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        MeActivity me = driver.showTab();
        me.findViewById(R.id.layou_setting).performClick();
        Activity settings = open(shadowOf(me).getNextStartedActivity());
        settings.findViewById(R.id.layou_change_password).performClick();
        Activity change = open(shadowOf(settings).getNextStartedActivity());
        changePassword(change, "abc999", "new456", "new456");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("旧密码错误"), 5000));
        changePassword(change, "abc123", "new456", "new457");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        changePassword(change, "abc123", "new456", "new456");
        assertTrue(AppDriver.idleUntil(change::isFinishing, 5000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Common.passwordHash(PHONE, "new456"), pref(driver, "password"));

        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        login(signIn, PHONE, "abc123");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("密码错误"), 5000));
        login(signIn, PHONE, "new456");
        assertTrue(AppDriver.idleUntil(signIn::isFinishing, 5000));
    }

    /**
     * Resets a forgotten password: an unregistered phone gets no code, and a wrong code is
     * refused. The sent code sets the new password new456, which then replaces the old one at
     * sign-in.
     */
    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThatPhone() {
        AppDriver driver = new AppDriver();
        BackendServer.createUser(PHONE, "abc123", "0");
        Activity signIn = signInFrom(driver.launch());
        signIn.findViewById(R.id.txt_forgot_password).performClick();
        Activity forgot = open(shadowOf(signIn).getNextStartedActivity());
        View codeButton = forgot.findViewById(R.id.btn_f_verification_code);
        type(forgot, R.id.edt_forgot_phone, "13900139000");
        codeButton.performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("该手机号尚未注册"), 5000));
        type(forgot, R.id.edt_forgot_phone, PHONE);
        codeButton.performClick();
        assertTrue(AppDriver.idleUntil(() -> !codeButton.isEnabled(), 5000));
        String code = BackendServer.lastCode(PHONE);
        // The wrong code always differs from the real one: 1111 when the code sent was 0000,
        // otherwise 0000.
        reset(forgot, code.equals("0000") ? "1111" : "0000");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("验证码错误"), 5000));
        reset(forgot, code);
        assertTrue(AppDriver.idleUntil(forgot::isFinishing, 5000));
        assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());

        login(signIn, PHONE, "abc123");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("密码错误"), 5000));
        login(signIn, PHONE, "new456");
        assertTrue(AppDriver.idleUntil(signIn::isFinishing, 5000));
    }

    /**
     * Checks that a manual update check reports no update, then finds published version 1.1. It
     * pre-writes the first 10000 bytes of the archive, confirms the download, and expects the file
     * to end byte-for-byte equal to what the server serves.
     */
    @Test
    public void manualCheckSaysUpToDateThenDownloadsANewerVersionResumingAPartialFile() throws Exception {
        AppDriver driver = new AppDriver();
        driver.signIn(PHONE, "abc123", "0");
        HomeMainActivity home = driver.launch();
        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        MeActivity me = driver.showTab();
        me.findViewById(R.id.layou_setting).performClick();
        Intent settingsIntent = shadowOf(me).getNextStartedActivity();
        Activity settings = open(settingsIntent);
        settings.findViewById(R.id.layou_update).performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast("当前版本为最新版本"), 5000));

        AccountApi.publishVersion("1.1");
        settings.findViewById(R.id.layou_update).performClick();
        assertTrue(AppDriver.idleUntil(() -> dialogText().startsWith("发现新版本：1.1"), 5000));
        // Reopening settings now shows the online-update marker that was hidden before a newer
        // version existed.
        assertEquals("1", text(open(settingsIntent), R.id.txt_online_update));

        byte[] apk = servedApk();
        File file = apkOnMountedCard();
        Files.write(file.toPath(), Arrays.copyOf(apk, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until the file reaches the served length, for at most 10 seconds; the download
        // runs on its own thread, so the test polls instead of idling.
        while (file.length() < apk.length && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // Robolectric's package manager cannot read the archive (any bytes, not a signed APK of
        // this app), so the app's package and signature check refuses it: no install intent.
        String refused = settings.getString(R.string.update_connect_error);
        assertTrue(AppDriver.idleUntil(() -> dialogText().equals(refused), 5000));
        // After the refusal the downloaded file is deleted.
        assertFalse(file.exists());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** The update archive as the backend replacement serves it. */
    private static byte[] servedApk() throws Exception {
        // Reads the whole archive so the tests can compare the downloaded file against it.
        try (InputStream in = new URL("http://download.example:8810/app/truckman.apk").openStream()) {
            return in.readAllBytes();
        }
    }

    /** Mounts an SD card with room to spare and names the file the download writes. */
    private static File apkOnMountedCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        // The same block count serves as total, free and available blocks.
        ShadowStatFs.registerStats(card, 100000, 100000, 100000);
        return new File(card, "truckman.apk");
    }

    /**
     * A zero-filled file 1000 bytes longer than the archive is in the way. The download must start
     * over instead of resuming, so the loop waits for the exact served length.
     */
    @Test
    public void downloadStartsAgainWhenAnOlderLongerFileIsInTheWay() throws Exception {
        new AppDriver();
        AccountApi.publishVersion("1.1");
        byte[] apk = servedApk();
        File file = apkOnMountedCard();
        Files.write(file.toPath(), new byte[apk.length + 1000]);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layou_update).performClick();
        assertTrue(AppDriver.idleUntil(() -> dialogText().startsWith("发现新版本"), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (file.length() != apk.length && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /**
     * The first pass runs with the storage state the test starts with and expects sdcard_no_exist.
     * The card is then mounted with 7000 free blocks, fewer than apkOnMountedCard registers, and
     * the second pass expects sdcard_full.
     */
    @Test
    public void downloadNeedsAMountedCardWith30MbFree() {
        new AppDriver();
        AccountApi.publishVersion("1.1");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[] expected = {settings.getString(R.string.sdcard_no_exist), settings.getString(R.string.sdcard_full)};
        for (String message : expected) {
            settings.findViewById(R.id.layou_update).performClick();
            assertTrue(AppDriver.idleUntil(() -> dialogText().startsWith("发现新版本"), 5000));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
            assertTrue(AppDriver.idleUntil(() -> dialogText().equals(message), 5000));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 7000, 7000);
        }
    }

    /**
     * Fails the profile load by sending the screen's own handler the failure message. Holding the
     * BackendServer lock keeps the real answer back, and the test expects the progress dialog
     * closed and the error toast shown.
     */
    @Test
    public void profileScreenClosesItsProgressWhenTheLoadFails() throws Exception {
        new AppDriver().signIn(PHONE, "abc123", "0");
        // Reflection reaches the screen's private handler so the failure can be posted directly.
        Field handler = SignUpInfoPsnActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        synchronized (BackendServer.class) { // the server's answer waits, so only the failure reaches the screen
            SignUpInfoPsnActivity profile = Robolectric.buildActivity(SignUpInfoPsnActivity.class, new Intent().putExtra("state", 1)).setup().get();
            assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
            // what Network sends when the request fails (tag -34)
            ((Handler) handler.get(profile)).obtainMessage(-34, "网络异常，请检查数据连接！").sendToTarget();
            AppDriver.idle();
            assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
            assertEquals("网络异常，请检查数据连接！", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        // Builds the activity named by the intent's component and takes it through setup, so the
        // started screen runs its lifecycle up to resumed.
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of the pager page that holds a fragment of the class. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        // Idling first lets the pager attach its fragments. The matching fragment's view is
        // returned, and if none matches the test fails.
        AppDriver.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Opens sign-in as the 我的 tab does while signed out. */
    private static Activity signInFrom(HomeMainActivity home) {
        ((RadioButton) home.findViewById(R.id.tab_btn_me)).setChecked(true);
        // Consumes home's next started intent, so it needs the tab change above to have started
        // sign-in.
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** Fills a registration form (password abc123) and taps 下一步. */
    private static void signUp(View form, String phone, String code) {
        // Leaves the terms checkbox alone; each caller ticks it before calling.
        type(form, R.id.edt_ref_phone, phone);
        type(form, R.id.edt_ref_code, code);
        type(form, R.id.edt_ref_password, "abc123");
        type(form, R.id.edt_ref_password_verify, "abc123");
        form.findViewById(R.id.btn_ref_next).performClick();
    }

    private static void changePassword(Activity screen, String old, String password, String again) {
        type(screen, R.id.edit_oldpassword, old);
        type(screen, R.id.edit_newpassword, password);
        type(screen, R.id.edit_againpassword, again);
        screen.findViewById(R.id.btn_change_password).performClick();
    }

    /** Fills the forgot-password form with the new password new456 and taps 下一步. */
    private static void reset(Activity screen, String code) {
        // The code is the only thing that varies, so one call can try a wrong code and the next
        // the right one.
        type(screen, R.id.edt_forgot_code, code);
        type(screen, R.id.edt_forgot_password, "new456");
        type(screen, R.id.edt_forgot_password_verify, "new456");
        screen.findViewById(R.id.btn_forgot_next).performClick();
    }

    /** The message of the dialog shown last, or "". */
    private static String dialogText() {
        // Returns "" when there is no dialog, when it is hidden or when it has no message view.
        // Waiting on dialogText therefore never fails on a null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the download's progress dialog, shown until the background check answers, has no message view
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.tv_dialog_message) : null;
        return message == null ? "" : message.getText().toString();
    }

    private static void login(Activity signIn, String phone, String password) {
        type(signIn, R.id.edit_phone, phone);
        type(signIn, R.id.edit_password, password);
        signIn.findViewById(R.id.btn_login).performClick();
    }

    /** Taps the row of a picker list that shows `label`. */
    private static void pick(Activity activity, int listId, String label) {
        // Rows match on equals against the adapter's items, so the items must be the label strings
        // themselves. The row view comes from getView because performItemClick needs one.
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(label + " not in the list");
    }

    /** Hands the result a picker set on finishing back to the screen that started it. */
    private static void returnResult(Activity caller, Activity picker) {
        // Takes the queued request and delivers the picker's result code and intent to the caller,
        // as the system would after the picker finishes.
        assertTrue(picker.isFinishing());
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The view overload serves fragment roots and decor views alike; the Activity overload below
     * forwards to it.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /**
     * An empty default makes missing keys read as "", which is what the sign-out and refusal
     * checks compare against.
     */
    private static String pref(AppDriver driver, String key) {
        return PreferenceUtils.getPrefString(driver.app, key, "");
    }
}
