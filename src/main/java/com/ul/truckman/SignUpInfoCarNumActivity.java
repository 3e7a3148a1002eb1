/*
 * Builds a licence plate from three parts and returns it to the caller as the "num" extra with
 * RESULT_OK. The parts are a province abbreviation picked from a list, a letter picked from a
 * list, and exactly five typed characters. One ListView and adapter share the data list, and flag
 * records which picker the list is showing: 0 for provinces and 1 for letters. Picking a province
 * moves on to letters, and picking a letter empties the list and opens the keyboard on the typed
 * field. Tapping any of the three parts switches back to it. For example, 粤, then B, then 12345
 * gives "粤B12345".
 */
package com.ul.truckman;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.util.LieUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SignUpInfoCarNumActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txt_carnum_alias;
    private TextView txt_carnum_letter;
    private EditText edt_carnum_num;
    private ListView lv_carnum;
    private ArrayAdapter adapter;
    /**
     * Province abbreviations shown while flag is 0. A clicked position indexes into data, which
     * holds a copy of this array at that moment.
     */
    private String[] alias = {"皖", "澳", "京", "闽", "甘", "粤", "桂", "贵", "琼", "冀", "豫", "黑", "鄂", "湘", "吉", "苏", "赣", "辽", "蒙", "宁", "青", "鲁", "晋", "陕", "沪", "川", "台", "津", "藏", "港", "新", "云", "浙", "渝"};
    private String[] letter = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Backing list of the adapter. Every switch clears and refills it in place and then calls
     * notifyDataSetChanged, so the adapter and flag stay in step.
     */
    private List<String> data = new ArrayList<String>();
    private TextView txt_carnum_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_info_car_num);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("输入车牌号");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        txt_carnum_alias = (TextView) findViewById(R.id.txt_carnum_alias);
        txt_carnum_alias.setOnClickListener(this);

        txt_carnum_letter = (TextView) findViewById(R.id.txt_carnum_letter);
        txt_carnum_letter.setOnClickListener(this);

        edt_carnum_num = (EditText) findViewById(R.id.edt_carnum_num);
        // The cursor stays hidden until the typed field becomes the active part.
        edt_carnum_num.setCursorVisible(false);
        edt_carnum_num.setOnClickListener(this);


        // The first list is provinces, which matches flag's starting value of 0.
        data.addAll(Arrays.asList(alias));

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, data);
        lv_carnum = (ListView) findViewById(R.id.lv_carnum);
        lv_carnum.setAdapter(adapter);

        lv_carnum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // flag is declared further down and starts at 0.
                switch (flag) {
                    case 0:
                        // The picked text is read before data is cleared. Clearing first would
                        // break the index lookup.
                        txt_carnum_alias.setText(data.get(position));
                        txt_carnum_letter.setBackgroundResource(R.drawable.layou_line);
                        txt_carnum_alias.setBackgroundColor(Color.WHITE);
                        // Moving to letters here means the next item click sets the letter.
                        flag = 1;
                        data.clear();
                        data.addAll(Arrays.asList(letter));
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        txt_carnum_letter.setText(data.get(position));
                        edt_carnum_num.setBackgroundResource(R.drawable.layou_line);
                        edt_carnum_num.setFocusable(true);
                        // Making the field focusable and showing the cursor before the delayed
                        // keyboard call lets the keyboard target this field.
                        edt_carnum_num.setCursorVisible(true);
                        // The keyboard is opened 300 ms later from the Timer's own thread,
                        // which the task then ends.
                        // toggleSoftInput flips the current state, so it hides the keyboard if it
                        // is already shown.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) edt_carnum_num.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                timer.cancel();
                            }
                        }, 300);

                        txt_carnum_letter.setBackgroundColor(Color.WHITE);
                        // Once a letter is picked the list is left empty while flag stays 1, so no
                        // item clicks can happen until a part is tapped again.
                        data.clear();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        txt_carnum_confirm = (TextView) findViewById(R.id.txt_carnum_confirm);
        txt_carnum_confirm.setOnClickListener(this);
        LieUtil.enterViews(new EditText[]{edt_carnum_num},txt_carnum_confirm);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 0 means the list shows provinces and 1 means it shows letters. The typed field does not
     * change it.
     */
    private int flag = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_carnum_alias:
                // Each picker tap sets flag, refills the list, hides the keyboard and highlights
                // only the chosen part, so tapping the same part twice is harmless.
                flag = 0;
                data.clear();
                data.addAll(Arrays.asList(alias));
                adapter.notifyDataSetChanged();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the typed field's window token, because the list
                // needs the screen space when a picker is active.
                imm.hideSoftInputFromWindow(edt_carnum_num.getWindowToken(), 0);
                edt_carnum_num.setCursorVisible(false);
                txt_carnum_alias.setBackgroundResource(R.drawable.layou_line);
                txt_carnum_letter.setBackgroundColor(Color.WHITE);
                edt_carnum_num.setBackgroundColor(Color.WHITE);

                break;
            case R.id.txt_carnum_letter:
                flag = 1;
                data.clear();
                data.addAll(Arrays.asList(letter));
                adapter.notifyDataSetChanged();
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(edt_carnum_num.getWindowToken(), 0);
                edt_carnum_num.setCursorVisible(false);
                txt_carnum_letter.setBackgroundResource(R.drawable.layou_line);
                txt_carnum_alias.setBackgroundColor(Color.WHITE);
                edt_carnum_num.setBackgroundColor(Color.WHITE);

                break;
            // Tapping the typed field only empties the list and moves the highlight. flag keeps
            // its last value.
            case R.id.edt_carnum_num:
                edt_carnum_num.setCursorVisible(true);
                data.clear();
                adapter.notifyDataSetChanged();
                edt_carnum_num.setBackgroundResource(R.drawable.layou_line);
                txt_carnum_alias.setBackgroundColor(Color.WHITE);
                txt_carnum_letter.setBackgroundColor(Color.WHITE);
                break;
            case R.id.txt_carnum_confirm:
                if (txt_carnum_alias.getText().equals("")) {
                    Toast.makeText(this, "请填选择省份", Toast.LENGTH_SHORT).show();
                } else if (txt_carnum_letter.getText().equals("")) {
                    Toast.makeText(this, "请填选择代号", Toast.LENGTH_SHORT).show();
                } else if (edt_carnum_num.getText().length() != 5) {
                    Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The three parts are joined with no separator, for example 京 + A + 88888
                    // gives "京A88888".
                    intent.putExtra("num", txt_carnum_alias.getText().toString() + txt_carnum_letter.getText().toString() + edt_carnum_num.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
