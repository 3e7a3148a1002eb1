/*
 * Lets the user choose a vehicle brand and then a body type, and returns them as "brand type" in
 * the "brand" extra with RESULT_OK. One ListView and adapter share the data list, and flag says
 * whether it holds brands (0) or types (1). Picking a brand fills the brand field, highlights the
 * type field and swaps the list to types. Picking a type only fills the type field. Tapping either
 * field switches the list back to that picker, and confirm requires both fields to be filled.
 */
package com.ul.truckman;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignUpInfoCarTypeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txt_car_brand;
    private TextView txt_car_type;
    private ListView lv_car;
    private ArrayAdapter adapter;
    /**
     * Brand names shown while flag is 0. A clicked position indexes into data, which holds a copy
     * of this array at that moment.
     */
    private String[] brand = {"奥驰汽车", "北奔重卡", "北京牌", "奔驰", "长安跨越", "达夫/DAF", "大运轻卡", "大运重卡", "东风创普", "东风股份", "东风柳汽", "东风南充", "东风商用车", "东风神宇", "东风特商", "东沃", "福莱纳", "福田奥铃", "福田欧马可", "福田欧曼", "福田瑞沃", "广汽吉奥", "广汽日野", "华菱", "黄海汽车", "江淮格尔发", "江淮骏铃", "江淮康玲", "江淮帅铃", "江淮星锐", "江铃汽车", "江铃重汽", "金杯", "静功汽车", "开瑞绿卡", "凯马", "雷诺", "力帆时骏", "联合卡车", "曼", "南京依维柯", "南骏汽车", "青岛解放", "庆铃", "三环十通", "陕汽宝华", "陕汽重卡", "上汽依维柯红岩", "时代汽车", "斯堪尼亚", "四川现代", "唐骏汽车", "沃尔沃", "五十铃", "徐工汽车", "一汽解放", "一汽凌源", "一汽柳特", "一汽通用", "依维柯", "郑州日产", "中国重汽", "重汽王牌", "其他"};
    private String[] type = {"厢式车", "平板车", "高低板车", "高栏车", "中栏车", "低栏车", "罐式车", "冷藏车", "保温车", "危险品车", "铁笼车", "集装箱", "自卸货车", "其他"};
    /**
     * Backing list of the adapter. It is cleared and refilled in place, then notifyDataSetChanged
     * is called.
     */
    private List<String> data = new ArrayList<String>();
    private TextView txt_car_confirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_info_car_type);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("选择汽车品牌");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        txt_car_brand = (TextView) findViewById(R.id.txt_car_brand);
        txt_car_brand.setOnClickListener(this);

        txt_car_type = (TextView) findViewById(R.id.txt_car_type);
        txt_car_type.setOnClickListener(this);


        // The first list is brands, which matches flag's starting value of 0.
        data.addAll(Arrays.asList(brand));

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, data);
        lv_car = (ListView) findViewById(R.id.lv_car);
        lv_car.setAdapter(adapter);
        lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (flag) {
                    case 0:
                        // The brand is read from data before the list is cleared and refilled with
                        // types.
                        txt_car_brand.setText(data.get(position));
                        txt_car_type.setBackgroundResource(R.drawable.layou_line);
                        txt_car_brand.setBackgroundColor(Color.WHITE);
                        flag = 1;
                        data.clear();
                        data.addAll(Arrays.asList(type));
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Picking a type leaves the type list on screen with flag at 1, so another
                        // tap simply replaces the chosen type.
                        txt_car_type.setText(data.get(position));
                        break;
                }
            }
        });
        txt_car_confirm = (TextView) findViewById(R.id.txt_car_confirm);
        txt_car_confirm.setOnClickListener(this);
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
     * 0 means the list shows brands and 1 means it shows types.
     */
    private int flag = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping a field resets flag and refills the list, so a brand can be changed after a
            // type is chosen without clearing the type text.
            case R.id.txt_car_brand:
                txt_car_brand.setBackgroundResource(R.drawable.layou_line);
                txt_car_type.setBackgroundColor(Color.WHITE);
                flag = 0;
                data.clear();
                data.addAll(Arrays.asList(brand));
                adapter.notifyDataSetChanged();
                break;
            case R.id.txt_car_type:
                txt_car_type.setBackgroundResource(R.drawable.layou_line);
                txt_car_brand.setBackgroundColor(Color.WHITE);
                flag = 1;
                data.clear();
                data.addAll(Arrays.asList(type));
                adapter.notifyDataSetChanged();
                break;
            case R.id.txt_car_confirm:
                // Brand is checked first, so when both fields are empty only the brand message
                // appears.
                if (txt_car_brand.getText().equals("")) {
                    Toast.makeText(this, "请填选择汽车品牌", Toast.LENGTH_SHORT).show();
                } else if (txt_car_type.getText().equals("")) {
                    Toast.makeText(this, "请填选择汽车类型", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The two texts are joined with one space, for example 奔驰 and 厢式车 give "奔驰
                    // 厢式车".
                    intent.putExtra("brand", txt_car_brand.getText() + " " + txt_car_type.getText());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
