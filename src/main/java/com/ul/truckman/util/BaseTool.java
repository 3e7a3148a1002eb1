/*
 * Helpers for calling and contacts. dialCall checks for a number before opening CallActivity.
 * updateOrSaveCenterTel looks up a contact by display name and then writes the name and number to
 * the system contacts in one batch. search filters a contact list by a key with spaces removed and
 * letters upper-cased, testing the numbers first and then the display name, the joined pinyin and
 * the pinyin initials.
 */
package com.ul.truckman.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ul.truckman.CallActivity;
import com.ul.truckman.global.LocalConstants;
import com.ul.truckman.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐信工具：发起呼叫、保存中心号码到通讯录、搜索联系人
 */
public class BaseTool {

    /**
     * 拨打电话：打开呼叫页面，由平台回拨。name 可为空，呼叫页面此时显示号码。
     */
    public static void dialCall(Activity activity, String name, String number) {
        // A null or empty number stops here with a toast, so CallActivity never starts without
        // one; a number made only of spaces still gets through.
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(activity, "请输入号码", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(LocalConstants.LogTag.DIALCAll, "dial " + number);
        CallActivity.startActivity(activity, name, number);
    }

    /**
     * 把中心号码存入系统通讯录：已有名为 name 的联系人时改它的号码，否则新建联系人。
     * The caller ignores failures (no contacts provider, no permission).
     */
    public static void updateOrSaveCenterTel(Context context, String name, String number)
            throws RemoteException, OperationApplicationException {
        ContentResolver resolver = context.getContentResolver();
        // -1 means no contact has this name, and the branch below depends on it.
        long rawContactId = -1;
        // Matches the structured-name rows whose display name equals name exactly. Only the first
        // row is used, so when several contacts share the name only one of them is changed.
        Cursor nameCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, name}, null);
        if (nameCursor != null) {
            if (nameCursor.moveToFirst()) {
                rawContactId = nameCursor.getLong(0);
            }
            nameCursor.close();
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // For a new contact, three inserts go into one batch. The raw contact has a null account
        // type and name, so it is a local contact that is not tied to any sync account.
        if (rawContactId == -1) {
            // 新建联系人
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            // withValueBackReference fills in the id of the raw contact created by operation 0 of
            // this same batch, so these rows must stay after that insert in the list.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name)
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_WORK)
                    .build());
            Log.d(LocalConstants.LogTag.BASETOOL, "save " + name + " " + number);
        } else {
            // For an existing contact, the same selection and arguments are used both to look for
            // its phone rows and to update them, so the update touches exactly the rows that were
            // found.
            String[] phoneArgs = new String[]{String.valueOf(rawContactId), Phone.CONTENT_ITEM_TYPE};
            String phoneSelection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
                    + ContactsContract.Data.MIMETYPE + "=?";
            boolean hasPhone = false;
            Cursor phoneCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{Phone.NUMBER}, phoneSelection, phoneArgs, null);
            if (phoneCursor != null) {
                hasPhone = phoneCursor.moveToFirst();
                phoneCursor.close();
            }
            // The update sets the new number on every phone row of that contact, not only the
            // first one, and leaves each row's phone type as it was.
            if (hasPhone) {
                // 更新号码
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(phoneSelection, phoneArgs)
                        .withValue(Phone.NUMBER, number)
                        .build());
            } else {
                // The contact has no phone row yet, so one is inserted with the known raw contact
                // id set directly, because no back reference is needed.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, number)
                        .withValue(Phone.TYPE, Phone.TYPE_WORK)
                        .build());
            }
            Log.d(LocalConstants.LogTag.BASETOOL, "update " + name + " " + number);
        }
        // Nothing is written before this call; all operations are applied together, and the
        // checked exceptions go to the caller.
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /**
     * 搜索联系人：号码包含关键字，或姓名包含关键字，或拼音（全拼或首字母）包含关键字，不区分大小写。
     * Returns a new ArrayList in the order of the given list; the search adapters cast the result to
     * ArrayList.
     */
    public static List<ContactBean> search(String key, List<ContactBean> contacts) {
        ArrayList<ContactBean> result = new ArrayList<ContactBean>();
        // A null list gives an empty result, never null.
        if (contacts == null) {
            return result;
        }
        // The key is normalized once, so " zs " becomes "ZS". A null key or one made only of
        // spaces becomes empty and matches every contact, which returns the full list in its
        // original order.
        String k = key == null ? "" : key.replace(" ", "").toUpperCase();
        for (ContactBean contact : contacts) {
            // A contact is added once, however many tests it passes; once the number matches, the
            // name tests are skipped.
            if (k.length() == 0 || matchNumber(contact, k) || matchName(contact, k)) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * True when any of the contact's numbers contains the key exactly as typed. Numbers are not
     * normalized, so a stored "138 0013" does not match the key "1380013". A null list of numbers
     * counts as no match.
     */
    private static boolean matchNumber(ContactBean contact, String key) {
        List<String> numbers = contact.getPhoneNum();
        if (numbers != null) {
            for (String number : numbers) {
                if (number.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The pinyin is stored upper case with the syllables separated by spaces ("张三" → "ZHANG SAN"),
     * so it gives both the full spelling ("ZHANGSAN") and the initials ("ZS").
     */
    private static boolean matchName(ContactBean contact, String key) {
        String name = contact.getDisplayName();
        // The display name is upper-cased so Latin letters match regardless of case; the key is
        // already upper-case.
        if (name != null && name.toUpperCase().contains(key)) {
            return true;
        }
        String pinyin = contact.getPinyin();
        if (pinyin == null) {
            return false;
        }
        // Full spelling: "ZHANG SAN" becomes "ZHANGSAN", so "ZHANGS" matches, and so does "NGSA",
        // because contains matches anywhere in the string.
        if (pinyin.replace(" ", "").contains(key)) {
            return true;
        }
        StringBuilder initials = new StringBuilder();
        // Initials take the first letter of each syllable, and the empty pieces left by doubled
        // spaces are skipped, so "ZHANG  SAN" still gives "ZS" and the key "ZS" matches.
        for (String syllable : pinyin.split(" ")) {
            if (syllable.length() > 0) {
                initials.append(syllable.charAt(0));
            }
        }
        return initials.toString().contains(key);
    }
}
