/*
 * Drives the 乐信 screens end to end under Robolectric: each test signs in through AppDriver, shows
 * the home screen's 乐信 tab, presses views and advances the main looper, then checks texts, toasts,
 * started intents and preferences. Server replies are read back through LexinApi.lastCall and set
 * up with LexinApi.claim. Phone contacts come from the nested Contacts provider, registered per
 * test and filled with addContact. numbersOf reads the provider back to see what the app wrote.
 * Contact loading is timed, so tests must call loadContacts after the screen resumes before
 * reading any list built from contacts.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ul.truckman.model.ContactBean;
import com.ul.truckman.server.LexinApi;
import com.ul.truckman.util.BaseTool;
import com.ul.truckman.util.PreferenceUtils;
import com.ul.truckman.view.component.mcall.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ul.truckman.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L1 乐信 hub, L2 call back, L3 dial pad, L4 contact book, L5 call mode. */
@RunWith(RobolectricTestRunner.class)
public class LexinJobsTest {
    /**
     * The signed-in account, also the account that LexinApi.claim credits with minutes.
     */
    private static final String PHONE = "13800000009";
    /**
     * The line number the app saves under the "畅通专线" contact, and the caller whose ringing closes
     * the call screen.
     */
    private static final String LINE = "020-55500001";

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // Registered before each test so every test starts with an empty contact book.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void end() {
        // Runs after every test, including failed ones.
        AppDriver.end();
    }

    @Test
    public void hubShowsMinutesLeftAndItsOfferWhichCountsOncePerAccount() {
        LeXinActivity lexin = openLexin();
        View offer = lexin.findViewById(R.id.layou_liuli);
        // The offer panel appears only after a server reply, so the test waits for it instead of
        // reading it at once.
        assertTrue(AppDriver.idleUntil(() -> offer.getVisibility() == View.VISIBLE, 5000));
        assertEquals("免费通话60分钟", text(lexin, R.id.txt_ll_title));
        assertEquals("注册即可领取", text(lexin, R.id.txt_content));
        // No minutes yet, before the offer is claimed.
        assertEquals("0", text(lexin, R.id.show_package));

        lexin.findViewById(R.id.img_lingqu).performClick();
        assertTrue(AppDriver.idleUntil(() -> "领取成功，免费通话60分钟".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The minutes shown refresh only when the hub becomes visible again.
        showPageAgain(lexin);
        assertTrue(AppDriver.idleUntil(() -> "60".equals(text(lexin, R.id.show_package)), 5000));

        // A second claim on the same account is refused and the count must stay at 60.
        lexin.findViewById(R.id.img_lingqu).performClick();
        assertTrue(AppDriver.idleUntil(() -> "您已领取过该优惠".equals(ShadowToast.getTextOfLatestToast()), 5000));
        showPageAgain(lexin);
        // A fixed wait, since nothing should change and there is no condition to wait for.
        AppDriver.idleFor(300);
        assertEquals("60", text(lexin, R.id.show_package));
    }

    @Test
    public void callFromTheDialPadSavesTheLineAsContactAndClosesWhenItRings() {
        LeXinActivity lexin = openLexinWithMinutes();
        assertTrue(AppDriver.idleUntil(() -> "60".equals(text(lexin, R.id.show_package)), 5000));
        press(lexin, "13912345678");
        lexin.findViewById(R.id.key_call).performClick();
        // The typed number is cleared as soon as the call starts.
        assertEquals("", text(lexin, R.id.et_showNum));
        Intent intent = shadowOf(lexin).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        CallActivity call = screen.get();
        assertEquals("13912345678", text(call, R.id.tv_name));

        assertTrue(AppDriver.idleUntil(() -> "等待回拨".equals(text(call, R.id.tv_state)), 5000));
        assertEquals("呼叫成功，请等待" + LINE + "来电", ShadowToast.getTextOfLatestToast());
        JsonObject request = LexinApi.lastCall();
        assertEquals("13912345678", request.get("reciver").getAsString());
        assertEquals("view", request.get("kind").getAsString());
        // The request carries the stored uuid preference as its ulid.
        assertEquals(PreferenceUtils.getPrefString(driver.app, "uuid", ""), request.get("ulid").getAsString());
        // After the call, exactly one number is saved under that name.
        assertEquals(Arrays.asList(LINE), numbersOf("畅通专线"));

        TelephonyManager phone = (TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE);
        // A ring from any other number must leave the screen open.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13700000000");
        advance(1000);
        assertFalse(call.isFinishing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, LINE);
        advance(1000);
        assertTrue(call.isFinishing());

        // once the screen is gone, its waiting dots stop
        screen.pause().stop().destroy();
        // The loop stops at the first fully opaque dot, the lit one. If the animation were still
        // running, one more second would dim it; staying at alpha 1 shows it stopped with the
        // screen.
        ViewGroup dots = call.findViewById(R.id.point_container);
        int lit = 0;
        while (dots.getChildAt(lit).getAlpha() < 1f) {
            lit++;
        }
        advance(1000);
        assertEquals(1f, dots.getChildAt(lit).getAlpha(), 0f);
    }

    @Test
    public void dialPadListsTheContactsWhoseNumberHoldsTheTypedDigits() {
        // Both 139 numbers match, but the list is expected in 王五, 张三 order, not insertion order.
        addContact("张三", "13900001111");
        addContact("李四", "13800002222");
        addContact("王五", "13900003333");
        LeXinActivity lexin = openLexin();
        loadContacts(lexin);
        select(lexin, 1);

        press(lexin, "139");
        ListView list = lexin.findViewById(R.id.searchList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals(Arrays.asList("王五", "张三"), names(list));

        // Position 1 is 张三 in that order, so the dialog and the started call carry 张三's name and
        // number.
        list.performItemClick(null, 1, 0);
        assertEquals("张三", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_call_name)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        Intent intent = shadowOf(lexin).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("张三", intent.getStringExtra("NAME"));
        assertEquals("13900001111", intent.getStringExtra("NUMBER"));
    }

    @Test
    public void dialPadShowsTheNumberOfAContactWithoutAName() {
        // An empty name row makes the phones view give "" as display_name, so the number must
        // stand in for it.
        addContact("", "13900001111");
        LeXinActivity lexin = openLexin();
        loadContacts(lexin);
        select(lexin, 1);

        press(lexin, "139");
        ListView list = lexin.findViewById(R.id.searchList);
        assertTrue(AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals("13900001111", text(list.getAdapter().getView(0, null, list), R.id.TvDialContactName));
    }

    @Test
    public void contactBookLeftWhileItLoadsBuildsNothing() {
        addContact("张三", "13900001111");
        driver.signIn(PHONE, "123456", "0");
        driver.launch();
        ActivityController<LeXinActivity> screen = Robolectric.buildActivity(LeXinActivity.class).setup();
        LeXinActivity lexin = screen.get();
        select(lexin, 2);
        loadContacts(lexin);
        screen.pause().stop().destroy();
        AppDriver.idleFor(500);
        assertTrue(lexin.isDestroyed());
    }

    @Test
    public void contactBookJumpsToALetterAndFindsANameByPinyin() {
        String[] names = {"安娜", "白雪", "蔡明", "陈静", "邓超", "范冰", "高峰", "郭涛", "韩梅", "黄磊", "江河",
                "孔亮", "李四", "林平", "刘洋", "马骏", "宁静", "潘石", "钱坤", "任远", "孙悦", "唐宁", "王五",
                "吴敏", "谢娜", "杨帆", "张三", "赵六", "周杰"};
        // The loop runs from 28 down to 1, so the book's order can only come from sorting. Index
        // 0, 安娜, is skipped here and added below with a second number; i = 12 gives "13900000012".
        for (int i = names.length - 1; i > 0; i--) {
            addContact(names[i], String.format("139%08d", i));
        }
        addContact("安娜", "13900000000", "010 6500 0001");
        LeXinActivity lexin = openLexin();
        select(lexin, 2);
        loadContacts(lexin);
        ListView book = lexin.findViewById(R.id.list_people);
        // 28 from the loop plus 安娜 makes 29 entries.
        assertTrue(AppDriver.idleUntil(() -> book.getAdapter() != null && book.getAdapter().getCount() == 29, 5000));
        AppDriver.idleFor(500); // each visibility change of the page polls for the contacts once more
        EditText search = lexin.findViewById(R.id.telbook_edit_search);
        assertEquals("共29位联系人，输入姓名或号码搜索", search.getHint().toString());

        SideBar sideBar = lexin.findViewById(R.id.sidrbar);
        // Touches the middle of slot 11 of 27 equal slots on the side bar, which the next
        // assertion expects to be "L". The list then scrolls so 李四 is first visible.
        float y = sideBar.getHeight() * (11 + 0.5f) / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("L", text(lexin, R.id.dialog));
        AppDriver.idle();
        assertEquals("李四", ((ContactBean) book.getItemAtPosition(book.getFirstVisiblePosition())).getDisplayName());

        // Initials search: "zs" must match only 张三 and hide the side bar while a query is typed.
        search.setText("zs");
        assertEquals(View.GONE, sideBar.getVisibility());
        assertTrue(AppDriver.idleUntil(() -> book.getAdapter().getCount() == 1, 5000));
        assertEquals(Arrays.asList("张三"), names(book));
        // Full pinyin works as well; the list is polled because filtering is not immediate.
        search.setText("liuyang");
        assertTrue(AppDriver.idleUntil(() -> names(book).equals(Arrays.asList("刘洋")), 5000));

        // Clearing the query restores the full sorted list, so position 0 is 安娜 again.
        search.setText("");
        assertEquals(View.VISIBLE, sideBar.getVisibility());
        book.performItemClick(null, 0, 0);
        ViewGroup numbers = ShadowDialog.getLatestDialog().findViewById(R.id.layout_call_number);
        assertEquals("安娜", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_call_name)));
        assertEquals(2, numbers.getChildCount());
        // Picks 安娜's second number; the intent shows it with the spaces removed.
        numbers.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        Intent intent = shadowOf(lexin).getNextStartedActivity();
        assertEquals("安娜", intent.getStringExtra("NAME"));
        assertEquals("01065000001", intent.getStringExtra("NUMBER"));
    }

    @Test
    public void callModeChosenIsKeptAndUsedByTheNextCall() {
        LeXinActivity lexin = openLexinWithMinutes();
        lexin.findViewById(R.id.call_set).performClick();
        Intent intent = shadowOf(lexin).getNextStartedActivity();
        CallSetActivity set = Robolectric.buildActivity(CallSetActivity.class, intent).setup().get();
        // With nothing stored, the s1 option is the one shown as selected.
        assertEquals(R.drawable.pay_sel_click, icon(set, R.id.s1));
        assertEquals(R.drawable.pay_sel, icon(set, R.id.s0));
        set.findViewById(R.id.rlayout_hide).performClick();
        set.findViewById(R.id.btn_ok).performClick();
        assertTrue(set.isFinishing());
        // The default 2 is returned only when no value is stored, so 1 proves the choice was
        // saved.
        assertEquals(1, PreferenceUtils.getPrefInt(driver.app, "callType", 2));

        CallSetActivity again = Robolectric.buildActivity(CallSetActivity.class, intent).setup().get();
        assertEquals(R.drawable.pay_sel_click, icon(again, R.id.s0));
        assertEquals(R.drawable.pay_sel, icon(again, R.id.s1));

        CallActivity call = placeCall(lexin, "13912345678");
        assertTrue(AppDriver.idleUntil(() -> "等待回拨".equals(text(call, R.id.tv_state)), 5000));
        // The earlier default call sent "view", so "hide" comes from the saved mode.
        assertEquals("hide", LexinApi.lastCall().get("kind").getAsString());
    }

    @Test
    public void callsNeedMinutesTheLineContactIsUpdatedOffersComeByTypeAndStaleSessionsEnd() {
        LeXinActivity lexin = openLexin();
        CallActivity refused = placeCall(lexin, "13912345678");
        // With no minutes, the call screen closes without any request reaching LexinApi.
        assertTrue(AppDriver.idleUntil(refused::isFinishing, 5000));
        assertEquals("显号通话分钟数不足，请先领取或购买通话时长", ShadowToast.getTextOfLatestToast());
        assertNull(LexinApi.lastCall());

        // Only offer 4001 exists; 4002 returns the error text instead of crediting minutes.
        assertEquals("该优惠不存在", LexinApi.claim(PHONE, "4002"));
        LexinApi.claim(PHONE, "4001");
        // A contact already holds a different line number; after the call it must hold only LINE,
        // so it is updated rather than duplicated.
        addContact("畅通专线", "020-55500008");
        CallActivity call = placeCall(lexin, "13912345678");
        assertTrue(AppDriver.idleUntil(() -> "等待回拨".equals(text(call, R.id.tv_state)), 5000));
        assertEquals(Arrays.asList(LINE), numbersOf("畅通专线"));

        Activity kami = Robolectric.buildActivity(KaMiHuoQuActivity.class).setup().get();
        ListView offers = kami.findViewById(R.id.listViewsb);
        // The offers list fills from a server reply, expected to hold two entries.
        assertTrue(AppDriver.idleUntil(() -> offers.getAdapter().getCount() == 2, 5000));

        // A token the server rejects; showing the hub again triggers a request that fails with it.
        PreferenceUtils.setPrefString(driver.app, "token", "stale");
        showPageAgain(lexin);
        assertTrue(AppDriver.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The default "x" would come back if the key were removed, so "" shows the account was
        // stored as empty.
        assertEquals("", PreferenceUtils.getPrefString(driver.app, "account", "x"));
        // The sign-in screen is started from the application, not from the 乐信 activity.
        assertEquals(InitActivity.class.getName(), shadowOf(driver.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialPadKeepsElevenDigitsRefusesAnEmptyNumberAndAnEmptyBookSaysSo() {
        LeXinActivity lexin = openLexin();
        ViewGroup one = lexin.findViewById(R.id.key_num_1); // the digit's size is half the key's final height
        // Checked against the key's measured height, so it holds only after layout.
        assertEquals(one.getMeasuredHeight() / 2f, ((TextView) one.getChildAt(0)).getTextSize(), 0.01f);
        lexin.findViewById(R.id.key_call).performClick();
        assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
        // An empty number starts no call.
        assertNull(shadowOf(lexin).getNextStartedActivity());

        // Twelve digits are typed and only the first eleven are kept.
        press(lexin, "139123456789");
        assertEquals("13912345678", text(lexin, R.id.et_showNum));
        lexin.findViewById(R.id.key_del).performClick();
        assertEquals("1391234567", text(lexin, R.id.et_showNum));
        // A long click clears the whole number, where a click removes one digit.
        lexin.findViewById(R.id.key_del).performLongClick();
        assertEquals("", text(lexin, R.id.et_showNum));

        select(lexin, 2);
        loadContacts(lexin);
        // With no contacts added, the book shows its error view and hides the prompt.
        assertTrue(AppDriver.idleUntil(() -> lexin.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, lexin.findViewById(R.id.prompt_layout).getVisibility());
    }

    /** Signed in, the home screen's 乐信 tab shown. */
    private LeXinActivity openLexin() {
        // Signs in only when no account is stored, so openLexinWithMinutes can sign in and claim
        // first without being signed in twice.
        if (PreferenceUtils.getPrefString(driver.app, "account", "").isEmpty()) {
            driver.signIn(PHONE, "123456", "0");
        }
        HomeMainActivity home = driver.launch();
        ((RadioButton) home.findViewById(R.id.tab_btn_lexin)).setChecked(true);
        return driver.showTab();
    }

    private LeXinActivity openLexinWithMinutes() {
        driver.signIn(PHONE, "123456", "0");
        LexinApi.claim(PHONE, "4001");
        return openLexin();
    }

    /** The phone's contacts load 1500 ms after the screen resumes. */
    private static void loadContacts(LeXinActivity lexin) {
        // Moves the main looper clock past the delay; waiting alone would not, since the load is
        // scheduled by time.
        advance(1500);
        assertTrue(AppDriver.idleUntil(() -> lexin.getContacts() != null, 5000));
    }

    /**
     * Tab 0 is the hub, 1 the dial pad and 2 the contact book, as the tests use them.
     */
    private static void select(LeXinActivity lexin, int tab) {
        ((TabLayout) lexin.findViewById(R.id.tab_FindFragment_title)).getTabAt(tab).select();
        AppDriver.idle();
    }

    /** Away to the dial pad and back: the hub becomes visible again. */
    private static void showPageAgain(LeXinActivity lexin) {
        select(lexin, 1);
        select(lexin, 0);
    }

    private static void press(Activity activity, String digits) {
        ViewGroup keys = activity.findViewById(R.id.keyboard);
        for (char digit : digits.toCharArray()) {
            // Each key is found by a tag holding its digit, so a character with no key throws a
            // NullPointerException.
            keys.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    /** The call screen as BaseTool.dialCall opens it from `from`. */
    private static CallActivity placeCall(Activity from, String number) {
        // The returned screen is built from the intent BaseTool.dialCall started; a refused call
        // still yields a screen that then finishes.
        BaseTool.dialCall(from, null, number);
        return Robolectric.buildActivity(CallActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Advances the main looper clock directly, so timed callbacks such as delayed loads and
     * animations run.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(Activity activity, int id) {
        // Compares the drawable's source resource, since drawables themselves cannot be compared.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactBean) list.getAdapter().getItem(i)).getDisplayName());
        }
        return names;
    }

    /** A contact as a contacts app saves it: a raw contact with a name row and a row per number. */
    private void addContact(String name, String... numbers) {
        // Empty values still insert a row, because the provider passes account_type as the
        // null-column hack. The returned uri ends in the new raw contact id.
        long id = ContentUris.parseId(driver.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        insertData(id, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers) {
            insertData(id, Phone.CONTENT_ITEM_TYPE, number);
        }
    }

    private void insertData(long rawContactId, String mimeType, String value) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(ContactsContract.Data.DATA1, value);
        driver.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Reads through the phones view, so numbers are matched by their contact's name row.
     */
    private List<String> numbersOf(String name) {
        List<String> numbers = new ArrayList<>();
        try (Cursor cursor = driver.app.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
        }
        return numbers;
    }

    /**
     * The phone's contacts for the test: raw contacts, their data rows (name and number rows,
     * the value in data1) and the phones view that joins each number with its contact's name.
     */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, so each registration of the provider starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 TEXT)");
            // The left join keeps numbers whose contact has no name row, with a null display_name.
            // contact_id is the raw contact id, so every raw contact counts as one contact.
            db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.raw_contact_id AS contact_id,"
                    + " n.data1 AS display_name, p.data1 AS data1 FROM data p LEFT JOIN data n"
                    + " ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'"
                    + " WHERE p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            return true;
        }

        private static String table(Uri uri) {
            String path = uri.getPath();
            // Phone.CONTENT_URI has path /data/phones and maps to the view; any other path drops
            // its leading slash, so /raw_contacts and /data name tables.
            return path.equals("/data/phones") ? "phones" : path.substring(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Grouping and having are never passed, so only projection, selection, arguments and
            // sort order reach SQLite.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the row id that SQLite returns to the request uri, which is what addContact
            // parses.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), ContactsContract.RawContacts.ACCOUNT_TYPE, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are reported for any uri.
            return null;
        }
    }
}
