/*
 * Provides a dial pad. Custom number keys insert digits at the cursor of a text field whose system
 * soft keyboard is suppressed, up to 11 characters. The call key hands the text to
 * BaseTool.dialCall and clears the field. Each text change shows or hides a search list and
 * filters the host activity's contacts through RecorderSearchAdapter. Tapping a result calls that
 * contact through LieUtil. The pad slides down whenever the list's scroll state changes and back
 * up with the up key.
 */
package com.ul.truckman;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ul.truckman.adapter.RecorderSearchAdapter;
import com.ul.truckman.model.ContactBean;
import com.ul.truckman.util.BaseTool;
import com.ul.truckman.util.LieUtil;
import com.ul.truckman.util.NumberTextWatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CallFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; every view lookup goes through it.
	 */
	private View convertView;
	private EditText et_showNum;
	private View key_down;
	private View key_up;
	private View keyBoard;
	private View key_del;
	private ListView searchList;
	/**
	 * Fetched lazily on the first text change, and filtering starts only from the next change. For
	 * example, typing "1" loads the contacts, and typing "3" after it filters them by "13".
	 */
	private List<ContactBean> contacts;
	private RecorderSearchAdapter adapter;
	/**
	 * The pad stops adding digits once the field holds 11 characters; deletion and long-press
	 * clearing still work.
	 */
	private static final int MOBILE_LENGTH = 11;

	

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		convertView = inflater.inflate(R.layout.fragment_call, container, false);
		// The text watcher set in initEditText uses searchList from initListView. This works
		// because the watcher only fires on later text changes, after all three calls have
		// finished.
		initKeyBoard();
		initEditText();
		initListView();
		return convertView;

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && this.et_showNum != null) {
			this.closeSoftInput(et_showNum);
		}
	}

	private void initKeyBoard() {
		keyBoard = convertView.findViewById(R.id.keyboard);// 键盘
		key_down = convertView.findViewById(R.id.key_down);// 向下按键
		key_up = convertView.findViewById(R.id.key_up);// 向上按键
		key_del = convertView.findViewById(R.id.key_del);// 退格键

		convertView.findViewById(R.id.key_num_0).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_1).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_2).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_3).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_4).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_5).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_6).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_7).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_8).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_9).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_10).setOnClickListener(this);
		convertView.findViewById(R.id.key_num_11).setOnClickListener(this);
		convertView.findViewById(R.id.key_call).setOnClickListener(this);

		key_del.setOnClickListener(this);
		key_down.setOnClickListener(this);
		key_up.setOnClickListener(this);

		// Returning false lets the ordinary click also fire when the press is released.
		// deleteNumber then sees cursor 0 and does nothing.
		key_del.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				et_showNum.setText(""); 
				return false;
			}
		});
	}

	private void initEditText() {
		et_showNum = (EditText) convertView.findViewById(R.id.et_showNum);
		hideSoftInputMethod(et_showNum);

		et_showNum.addTextChangedListener(new NumberTextWatcher() {

			@Override
			public void run(CharSequence s) {
				if (!s.toString().equals("")) {
					searchList.setVisibility(View.VISIBLE);
				} else {
					searchList.setVisibility(View.GONE);
				}

				if (contacts == null) {
					LeXinActivity activity = (LeXinActivity) getActivity();
					contacts = activity.getContacts();
				} else if (contacts != null && contacts.size() > 0) {
					// The adapter is built once around the contacts list; later changes only
					// refilter it, and it is set on the list again each time.
					if (adapter == null) {
						adapter = new RecorderSearchAdapter(getActivity(), contacts);
					}
					
					adapter.getFilter().filter(s);
					searchList.setAdapter(adapter);
					searchList.setTextFilterEnabled(true);
				}

			}
		});
	}

	private void initListView() {
		final Activity activity = getActivity();
		searchList = (ListView) convertView.findViewById(R.id.searchList);
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including returning to idle, slides the pad down.
				hideKeyBoard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions index the adapter's current filtered list, so they are bounds-checked
				// before a call is placed.
				List<ContactBean> beans = adapter.getContactBeans();
				if(beans != null) {
					if(position < beans.size()) {
						LieUtil.callPhone(activity, beans.get(position));
					}
				}
			}
			
		});
	}

	/**
	 * 隐藏系统软键盘
	 */
	private void closeSoftInput(EditText edit) {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * 隐藏系统软键盘
	 */
	private void hideSoftInputMethod(EditText edit) {
		// Chooses the focus-keyboard switch by API level: setShowSoftInputOnFocus from 16,
		// setSoftInputShownOnFocus for 14 and 15. Older levels or a missing method fall back to
		// TYPE_NULL. Other reflection errors are ignored, leaving the input type as it was.
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (currentVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			edit.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(edit, false);
			} catch (NoSuchMethodException e) {
				edit.setInputType(InputType.TYPE_NULL);
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * 输入数字
	 */
	private void inputNumber(String tag) {
		// Inserts at the cursor. With text "1389", cursor 2 and tag "5", the text becomes "13589"
		// and the cursor moves to 3. Each key view's tag supplies its digit.
		int c = et_showNum.getSelectionStart();
		String p = et_showNum.getText().toString();
		et_showNum.setText(p.substring(0, c) + tag + p.substring(c, p.length()));
		et_showNum.setSelection(c + 1, c + 1);

	}

	/**
	 * 删除数字
	 */
	private void deleteNumber() {
		// Removes the character before the cursor. With "13589" and cursor 3, the text becomes
		// "1389" and the cursor moves to 2. The second getSelectionStart is evaluated before
		// setText, so it still equals c.
		int c = et_showNum.getSelectionStart();
		if (c > 0) {
			String p = et_showNum.getText().toString();
			et_showNum.setText(p.substring(0, c - 1) + p.substring(et_showNum.getSelectionStart(), p.length()));
			et_showNum.setSelection(c - 1, c - 1);
		}
	}

	/**
	 * 拨打电话
	 */
	private void dialCall() {
		// The field is cleared before dialing, and an empty string is still passed on.
		String number = et_showNum.getText().toString();
		et_showNum.setText("");
		BaseTool.dialCall(getActivity(), null, number);
	}

	/**
	 * 显示键盘
	 */
	private void showKeyBoard() {
		// A translationY of 0 returns the pad to its laid-out position over 500 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(keyBoard, "translationY", 0);
		oa.setDuration(500);
		oa.start();
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard() {
		// Shifts the pad down by its own height over 500 ms, moving it out of its laid-out area.
		ObjectAnimator oa = ObjectAnimator.ofFloat(keyBoard, "translationY", keyBoard.getHeight());
		oa.setDuration(500);
		oa.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.key_up:
			showKeyBoard();
			break;
		case R.id.key_num_1:
		case R.id.key_num_2:
		case R.id.key_num_3:
		case R.id.key_num_4:
		case R.id.key_num_5:
		case R.id.key_num_6:
		case R.id.key_num_7:
		case R.id.key_num_8:
		case R.id.key_num_9:
		case R.id.key_num_0:
			// Digits are accepted only while the current text is shorter than MOBILE_LENGTH.
			if(et_showNum.getText().toString().length()<MOBILE_LENGTH){
				inputNumber(v.getTag().toString());
			}
			break;
		case R.id.key_down:
			hideKeyBoard();
			break;
		case R.id.key_call:
			dialCall();
			break;
		case R.id.key_del:
			deleteNumber();
			break;
		}
	}
}
