/*
 * A contacts tab for LeXinActivity. A background thread polls the activity until it returns a
 * contact list, then posts INIT_ADAPTER to the fragment's handler, which builds the full and
 * search adapters on the handler's thread and sends itself a status code that hides the loading
 * prompt. Typing in the search box switches the ListView from the full adapter with its letter
 * side bar to a filtered search adapter, and clearing the text switches back. A tap calls the
 * contact at that row in whichever list is showing. While the box is empty, the hint shows the
 * contact count.
 */
package com.ul.truckman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ul.truckman.adapter.ContactListAdapter;
import com.ul.truckman.adapter.ContactSearchAdapter;
import com.ul.truckman.global.LocalConstants;
import com.ul.truckman.model.ContactBean;
import com.ul.truckman.util.LieUtil;
import com.ul.truckman.view.component.mcall.MyStyleDialogBuilder;
import com.ul.truckman.view.component.mcall.PromptView;
import com.ul.truckman.view.component.mcall.SideBar;

import java.util.List;

/**
 * 联系人页面
 */
public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Root view inflated in onCreateView; initView looks up every child view through it.
     */
    private View convertView;
    private ListView list_book;
    private ContactListAdapter adapter;
    private EditText edt_search;
    private List<ContactBean> contacts;
    /**
     * The cast in onCreate requires the host to be a LeXinActivity, whose getContacts supplies the
     * data.
     */
    private LeXinActivity activity;
    private SideBar sideBar;
    private PromptView promptView;
    private View promptLayout;
    /**
     * Holds the text of the phone row whose checkbox changePhone last checked.
     */
    private String currentPhoneNum;
    private ContactSearchAdapter searchAdapter;
    private TextView dialog;
    private TextView tv_error;
    /**
     * INIT_ADAPTER shares the message space with the InitFlag codes, so it must stay distinct from
     * them.
     */
    private static int INIT_ADAPTER = 1;
    private MyStyleDialogBuilder dialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host is stored before super.onCreate. Because onCreate runs before onCreateView, the
        // listeners set up in initView can rely on it.
        activity = (LeXinActivity) getActivity();
        dialogBuilder = new MyStyleDialogBuilder(activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_contacts, container, false);
        initView();
        return convertView;
    }

    private void initView() {
        list_book = (ListView) convertView.findViewById(R.id.list_people);
        edt_search = (EditText) convertView.findViewById(R.id.telbook_edit_search);
        promptLayout = convertView.findViewById(R.id.prompt_layout);
        promptView = new PromptView(promptLayout);
        // The loading prompt stays visible until the handler receives one of the InitFlag codes.
        promptView.showPrompt(true, getResources().getString(R.string.loading_data));
        sideBar = (SideBar) convertView.findViewById(R.id.sidrbar);
        dialog = (TextView) convertView.findViewById(R.id.dialog);
        tv_error = (TextView) convertView.findViewById(R.id.tv_error);
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.showPromptDialog(R.string.prompt,R.string.get_error_detail);
            }
        });
        sideBar.setTextView(dialog);

        list_book.setOnItemClickListener(this);

        list_book.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With the box empty, any scroll state change hides the cursor and restores the
                // count hint that a click or focus may have cleared.
                if (edt_search.getText().toString().equals("")) {
                    edt_search.setCursorVisible(false);
                    String countHint = String.format(getString(R.string.contact_count), contacts.size());
                    edt_search.setHint(countHint);
                }
                // The keyboard closes when the user starts dragging the list, not on a fling.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    //开始滑动时隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // The side bar's letter is looked up by its first character; -1 means no
                    // section starts with it, and the list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        list_book.setSelection(position);
                    }
                }
            }
        });

        // The fragment is its own TextWatcher, and only onTextChanged does any work.
        edt_search.addTextChangedListener(this);
        edt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click shows the cursor and clears the hint; scrolling or losing focus puts the
                // count hint back.
                edt_search.setCursorVisible(true);
                edt_search.setHint("");
            }
        });

        edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    if (contacts != null) {
                        String countHint = String.format(getString(R.string.contact_count), contacts.size());
                        editText.setHint(countHint);
                    }
                } else {
                    // The current hint is saved in the view's tag before it is cleared, but the
                    // focus-loss branch rebuilds the hint from contacts.size() and does not read
                    // the tag.
                    String s = editText.getHint().toString();
                    editText.setTag(s);
                    editText.setHint("");
                    editText.setCursorVisible(true);
                }
            }
        });

    }

    /**
     * Checks only the row whose checkbox is v, unchecks the rest and records that row's number as
     * text; a null v changes nothing.
     */
    private void changePhone(View v, List<View> views) {
        if (v != null) {
            for (View view : views) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_phone_sel);
                TextView textView = (TextView) view.findViewById(R.id.tv_phone);
                if (checkBox == v) {
                    checkBox.setChecked(true);
                    currentPhoneNum = textView.getText() + "";
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The data source is picked by which adapter the list currently holds: the full contact
        // list or the search adapter's filtered beans.
        List<ContactBean> book = list_book.getAdapter() == adapter ? contacts : searchAdapter.getContactBeans();
        // The size check guards against a position from a list longer than the shown list's data.
        if (book != null && position < book.size()) {
            LieUtil.callPhone(activity,book.get(position));
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Before contacts arrive, or when there are none, typing leaves the list and side bar as
        // they are.
        if (contacts != null && contacts.size() > 0) {
            if (s.toString().equals("")) {
                sideBar.setVisibility(View.VISIBLE);
                list_book.setAdapter(adapter);
            } else {
                sideBar.setVisibility(View.GONE);
                // A search adapter made here starts with the full list unfiltered; only an
                // existing one has the typed text applied.
                if (searchAdapter == null) {
                    searchAdapter = new ContactSearchAdapter(getActivity(), contacts);
                } else {
                    // Android's Filter runs the filtering in the background and publishes the
                    // results later, so the list can show old rows briefly.
                    searchAdapter.getFilter().filter(s);
                }
                list_book.setAdapter(searchAdapter);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The host calls this on each visibility change, both to visible and hidden, so each call
        // starts a polling thread. Once contacts is set, the thread ends at once and posts
        // INIT_ADAPTER again, which rebuilds both adapters.
        initData();
    }

    /**
     * 获取数据 并初始化Adapter
     */
    private void initData() {
        // If activity is still null, or getContacts throws, the catch block sleeps 200 ms and the
        // loop retries. Contacts therefore load whenever the host first returns a list.
        new Thread() {
            @Override
            public void run() {
                // Polls every 200 ms until the activity returns a non-null list. Exceptions are
                // swallowed and polling continues after the same pause, so the thread runs until
                // contacts arrive.
                while (true) {
                    try {
                        if (contacts == null) {
                            contacts = activity.getContacts();
                            Thread.sleep(200);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        SystemClock.sleep(200);
                    }
                }
                // The handler was built on the thread that created the fragment, so initAdapter
                // runs there and not on this worker thread.
                handler.sendEmptyMessage(INIT_ADAPTER);
            }
        }.start();

    }
    /**
     * Both adapters share the same contacts list. The status code sent depends only on whether
     * that list is null or empty.
     */
    private void initAdapter() {
        if (contacts != null) {
            adapter = new ContactListAdapter(getActivity(), contacts);
            list_book.setAdapter(adapter);
            searchAdapter = new ContactSearchAdapter(getActivity(), contacts);
            String countHint = String.format(getString(R.string.contact_count), contacts.size());
            edt_search.setHint(countHint);

            // Each InitFlag code hides the loading prompt in the handler.
            if (contacts.size() == 0) {
                handler.sendEmptyMessage(LocalConstants.InitFlag.EMPTY);

            } else {
                handler.sendEmptyMessage(LocalConstants.InitFlag.SUCCESS);
            }
        } else {
            handler.sendEmptyMessage(LocalConstants.InitFlag.ERROR);
        }
    }

    /**
     * A non-static anonymous Handler that refers to this fragment's views; the lint warning for
     * that is suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // INIT_ADAPTER is handled before the switch and then falls to its default branch. A
            // fragment no longer added (its screen left meanwhile) builds nothing.
            if (msg.what == INIT_ADAPTER && isAdded()) {
                initAdapter();
            }
            switch (msg.what) {
                // ERROR and EMPTY both show the error text, which opens a detail dialog on tap;
                // SUCCESS hides it.
                case LocalConstants.InitFlag.ERROR://没有获取到联系人（异常）
                    promptView.hidePrompt();
                    tv_error.setVisibility(View.VISIBLE);
                    break;
                case LocalConstants.InitFlag.SUCCESS:
                    promptView.hidePrompt();
                    tv_error.setVisibility(View.GONE);
                    break;
                case LocalConstants.InitFlag.EMPTY:
                    promptView.hidePrompt();
                    tv_error.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // Every message, including INIT_ADAPTER after the default branch, is also passed to
            // the base Handler.
            super.handleMessage(msg);
        }

    };

}
