/*
 * Static helpers that map a Gson JsonObject onto a bean through its setters, turn Chinese text
 * into upper-case pinyin, and read phone rows from a Cursor into a list of ContactBean merged by
 * name and sorted by pinyin. callPhone builds a dialog with one checkbox row per number.
 * changePhone leaves only the clicked row checked and stores its number in the shared static
 * currentPhoneNum, which the confirm handler reads when dialing. enterViews chains EditText focus
 * and makes Enter on the last field click a button.
 */
package com.ul.truckman.util;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ul.truckman.R;
import com.ul.truckman.model.ContactBean;
import com.ul.truckman.view.component.mcall.MyStyleDialog;
import com.ul.truckman.view.component.mcall.MyStyleDialogBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * @description 系统操作工具类
 */
public class LieUtil {
    /**
     * Number of the row last selected in a call dialog. changePhone writes it and the confirm
     * handler reads it, so every dialog callPhone opens shares it, and it keeps the previous
     * choice until the next selection.
     */
    private static String currentPhoneNum = "";

    /**
     * @Description 将数据转换为字段类型的值
     */
    private static Object populatClass(Class<?> clazz, Object obj) {
        if (obj == null) {
            obj = null;
        } else {
            // Dispatches on the simple name of the target field type. A matched type is parsed
            // from the element's toString(), and any other type returns the element unchanged.
            String aType = clazz.getSimpleName();
            if (aType.equals(Date.class.getSimpleName())) {
                // JsonElement.toString() of a JSON string keeps its quotes, so the pattern
                // includes quote characters; an unparseable value becomes null and the field is
                // left unset.
                SimpleDateFormat sdf = new SimpleDateFormat("\"yyyy-MM-dd\"");
                try {
                    obj = sdf.parse(obj.toString());
                } catch (Exception e) {
                    obj = null;
                }
            } else if (aType.equals(Integer.class.getSimpleName())
                    || aType.equals(int.class.getSimpleName())) {
                // Number parse failures are not caught here; they propagate to jsonToBean, which
                // then returns null for the whole bean.
                obj = Integer.parseInt(obj.toString());
            } else if (aType.equals(String.class.getSimpleName())) {
                String string = obj.toString();
                // Drops the first and last characters, which are the quotes toString() adds: the
                // JSON string abc prints with quotes around it and becomes plain abc.
                obj = string.substring(1, string.length() - 1);
            } else if (aType.equals(Double.class.getSimpleName())
                    || aType.equals(double.class.getSimpleName())) {
                obj = Double.parseDouble(obj.toString());
            } else if (aType.equals(Long.class.getSimpleName())
                    || aType.equals(long.class.getSimpleName())) {
                obj = Long.parseLong(obj.toString());
            } else if (aType.equals(Short.class.getSimpleName())
                    || aType.equals(short.class.getSimpleName())) {
                obj = Short.parseShort(obj.toString());
            } else if (aType.equals(Float.class.getSimpleName())
                    || aType.equals(float.class.getSimpleName())) {
                obj = Float.parseFloat(obj.toString());
            }
        }
        return obj;
    }

    /**
     * @param c 参数类型
     * @param e JsonObject数据
     * @param <T> 返回值类型,只需自己调用是指定其变量类型即可
     * @return T
     * @Description json转化为组件的映射
     */
    public static <T> T jsonToBean(Class<T> c, JsonObject e) {
        T result;
        try {
            // Requires a public no-argument constructor; a failure here or later (parsing,
            // reflection, setter) is caught below and yields null, not a partly filled bean.
            result = c.getConstructor().newInstance();
            for (Field f : LieClass.getDeclaredPrivateFields(c)) {
                String n = f.getName();
                // Each field is looked up by its exact Java name; a missing key gives null, which
                // populatClass passes through, so the field keeps its constructor default.
                JsonElement data = e.get(n);
                Object tmp = populatClass(f.getType(), data);
                if (tmp != null) {
                    // Only a value with a setter returned by LieClass.getSeter is applied; a null
                    // result skips the field silently.
                    Method m = LieClass.getSeter(c, n);
                    if (m != null) {
                        m.invoke(result, tmp);
                    }
                }
            }
        } catch (Exception e1) {
            result = null;
        }
        return result;
    }

    /**
     * @param chines 需要转化的汉字
     * @param format 连接符
     * @return 返回转化之后的拼音
     * @Description 汉字转为拼音
     */
    public static String converterToSpell(String chines, String format) {
        String pinyinName = "";
        if (format == null) {
            format = "";
        }
        // A null chines throws here; a null format has already been replaced by an empty string.
        char[] nameChar = chines.toCharArray();
        // Lowercase, toneless output, so each character maps to plain letters before the final
        // upper-casing.
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        boolean isHz = false;
        for (int i = 0; i < nameChar.length; i++) {
            // Only characters above 128 are looked up in pinyin4j; ASCII letters, digits and
            // spaces are copied as they are.
            if (nameChar[i] > 128) {
                try {
                    String tmp[] = PinyinHelper.toHanyuPinyinStringArray(
                            nameChar[i], defaultFormat);
                    if (tmp != null) {
                        // The separator goes before every converted character except one at index
                        // 0, and only the first reading tmp[0] is used when a character has
                        // several. With format "-", "张三" becomes zhang-san and is returned as
                        // ZHANG-SAN.
                        if (i > 0) {
                            pinyinName += format;
                        }
                        pinyinName += tmp[0];
                        isHz = true;
                    } else {
                        // A non-ASCII character with no pinyin is copied through, with one
                        // separator closing a preceding run of converted characters.
                        if (isHz) {
                            pinyinName += format;
                            isHz = false;
                        }
                        pinyinName += nameChar[i];
                    }
                } catch (Exception e) {
                    pinyinName += nameChar[i];
                }
            } else {
                if (i > 0) {
                    // A plain character right after any non-ASCII character gets a separator, so
                    // "张3" with "-" becomes ZHANG-3.
                    if (nameChar[i - 1] > 128) {
                        pinyinName += format;
                    }
                }
                pinyinName += nameChar[i];
            }
        }
        // Trimming removes spaces only at the ends; upper-casing also applies to any ASCII copied
        // through.
        return pinyinName.trim().toUpperCase();
    }

    /**
     * @param list 需要排序的List
     * @Description 按照ABCD对List排序
     */
    private static void sortByLetter(List<ContactBean> list) {
        if (list != null) {
            // Sorts in place. Whenever an element after position i has a smaller pinyin by
            // String.compareTo, it moves to position i and the rows between shift right, so each
            // outer pass leaves the smallest remaining pinyin at i. Every element needs a non-null
            // pinyin, and the cost is quadratic in list size.
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    ContactBean cbi = list.get(i);
                    ContactBean cbj = list.get(j);
                    int cm = cbi.getPinyin().compareTo(cbj.getPinyin());
                    if (cm > 0) {
                        list.remove(j);
                        list.add(i, cbj);
                    }
                }
            }
        }
    }

    /**
     * @param list 需要查找的集合
     * @param name 需要查找的关键字
     * @return ContactBean
     * @Description 查找相同的联系人
     */
    private static ContactBean sameName(List<ContactBean> list, String name) {
        if (list != null) {
            // Scans from the end and returns the last contact whose display name equals name;
            // contacts are matched by name, not by id.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getDisplayName().equals(name)) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * @return List<ContactBean>
     * @Description 将系统联系人调取出来转为List
     */
    public static List<ContactBean> cursorToList(Cursor cursor) {
        List<ContactBean> list = new ArrayList<ContactBean>();
        if (cursor != null) {
            // Each row is one phone entry, and the three column names read here must be in the
            // cursor's projection.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("contact_id"));
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                String phone = cursor.getString(cursor.getColumnIndex("data1"));
                // Spaces are removed so the same number written with different spacing counts as a
                // duplicate below; a null data1 value throws here.
                phone = phone.replace(" ", "");
                // Rows sharing a display name merge into the contact first built for it, even if
                // contact_id differs, and a number it already holds is not added again. Rows (1,
                // A, "12 34") and (2, A, "1234") give one contact A with the single number 1234.
                ContactBean old = sameName(list, name);
                if (old != null) {
                    List<String> ps = old.getPhoneNum();
                    boolean isSave = false;
                    for (String st : ps) {
                        if (st.equals(phone)) {
                            isSave = true;
                            break;
                        }
                    }
                    if (!isSave) {
                        old.addPhoneNum(phone);
                    }
                    continue;
                }
                ContactBean cn = new ContactBean();
                // contact_id must be numeric text, or parseInt throws out of this method.
                cn.setContactId(Integer.parseInt(id));
                cn.setDisplayName(name);
                cn.addPhoneNum(phone);
                list.add(cn);
            }
            // The cursor is closed after it has been fully read, so callers must not use it
            // afterwards; a null cursor yields an empty list.
            cursor.close();
        }
        // sortByLetter needs a non-null pinyin on every ContactBean, which nothing in this method
        // sets directly.
        sortByLetter(list);
        return list;
    }

    /**
     * @param view     点击的View
     * @param viewList 所有的View集合
     * @Description 切换当前View
     */
    private static void changePhone(View view, List<View> viewList) {
        // Works like a radio group: the row whose checkbox is the given view is checked and its
        // number stored, and every other row is unchecked. Views are compared by identity, and a
        // null view changes nothing.
        if (view != null) {
            for (View v : viewList) {
                CheckBox cbPhoneSel = (CheckBox) v.findViewById(R.id.cb_phone_sel);
                TextView tvPhoneNum = (TextView) v.findViewById(R.id.tv_phone);
                if (cbPhoneSel == view) {
                    cbPhoneSel.setChecked(true);
                    currentPhoneNum = "" + tvPhoneNum.getText();
                } else {
                    cbPhoneSel.setChecked(false);
                }
            }
        }
    }

    /**
     * @param entity 拨打电话的ContactBean
     * @Description 拨打联系人列表的电话
     */
    public static void callPhone(final Activity activity, ContactBean entity) {
        // Filled with one row per number as the loop runs; the click listeners capture this list,
        // so they see every row once the dialog is shown.
        final List<View> viewList = new ArrayList<View>();
        MyStyleDialogBuilder callDialog = new MyStyleDialogBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.call_dialog_multi, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_call_name);
        ViewGroup phoneContainer = (ViewGroup) view.findViewById(R.id.layout_call_number);
        tv_name.setText(entity.getDisplayName());
        // Both the checkbox and the whole row select the number; the row listener finds its own
        // checkbox, so either click goes through changePhone.
        for (String phone : entity.getPhoneNum()) {
            View btn_layout = inflater.inflate(R.layout.call_dialog_item, null);
            TextView tv_phone = (TextView) btn_layout.findViewById(R.id.tv_phone);
            CheckBox cb_sel = (CheckBox) btn_layout.findViewById(R.id.cb_phone_sel);
            tv_phone.setText(phone);
            cb_sel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changePhone(v, viewList);
                }
            });
            btn_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v.findViewById(R.id.cb_phone_sel);
                    changePhone(cb, viewList);
                }
            });
            phoneContainer.removeView(btn_layout);
            phoneContainer.addView(btn_layout);
            viewList.add(btn_layout);
        }
        // Preselects the first number so confirming without a click still dials; the contact must
        // have at least one number, or get(0) throws.
        changePhone(viewList.get(0).findViewById(R.id.cb_phone_sel), viewList);
        callDialog.showAlertDialog(R.string.prompt, R.string.confirm,
                R.string.cancel, view, new MyStyleDialog.ClickListenerInterface() {

                    @Override
                    public void doConfirm(View view) {
                        // The name is read back from the view the dialog passes in, while the
                        // number comes from currentPhoneNum as set by the last selection.
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_call_name);
                        String num = "" + currentPhoneNum;
                        String name = "" + tv_name.getText();
                        BaseTool.dialCall(activity, name, num);
                    }

                    @Override
                    public void doCancel(View view) {

                    }
                });
    }

    /**
     * @Description 设置软键盘回车事件
     */
    public static void enterViews(final EditText[] tvs, final View bt) {
        // Each field hands focus down to the next and the last hands it to bt; only the last field
        // gets an Enter listener, which clicks bt. An empty array does nothing.
        for (int i = 0; i < tvs.length; i++) {
            if (i < tvs.length - 1) {
                tvs[i].setNextFocusDownId(tvs[i + 1].getId());
            } else {
                tvs[i].setNextFocusDownId(bt.getId());
                tvs[i].setOnKeyListener(new EnterKeyListener() {

                    @Override
                    public void onEnter() {
                        bt.performClick();
                    }
                });
            }
        }
    }
}
