/*
 * Drives the confirm screen for buying one commodity at once. It shows the commodity held by the
 * application, lets the user change the quantity within stock, and recomputes the total with or
 * without a kami deduction. A service point is set in one of two ways: by picking a center in
 * ExperienceActivity, or by scanning a QR code that the server verifies into an Agent. Each way
 * sets `next`, which decides what the confirm button sends. Network replies for the account, code
 * check and order come back through MyHandler, and every request is tagged with the class's simple
 * name so onDestroy can cancel it.
 */
package com.ul.truckman;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.dto.PersonCommodity;
import com.ul.truckman.model.request.CodeVerify;
import com.ul.truckman.model.request.PlacePersonalOrder;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.Agent;
import com.ul.truckman.model.response.KiMi;
import com.ul.truckman.model.response.ServiceCenterItrm;
import com.ul.truckman.util.PreferenceUtils;
import com.ul.truckman.view.component.zxing.activity.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即购买的确认订单的页面
 *
 */
public class OrderAnConfirmActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layou_experience_option;
    private LinearLayout layou_shop, in_shop;
    /**
     * Taken from the application in onCreate. Its price, discount price and stock are strings read
     * with Integer.valueOf, and the prices are in hundredths of a yuan, since they are divided by
     * 100 before being shown with ￥.
     */
    private PersonCommodity personCommodity;
    private ImageView oiv_minus, oiv_plus, img_commodity_hint;
    private TextView oet_goid, txt_order_name, txt_order_price, txt_order_dprice, txt_order_stock, txt_commodity_hint;
    private Button btn_comfirm_an_order;
    private ImageView img_ordet_url;
    private TextView txt_order_info;
    private LinearLayout layou_hint;

    //扫码传回来的数据
    private CodeVerify codeVerify = new CodeVerify();

    public static final int EXPERIENCE_OPTION_REQUEST_CODE = 100;
    public static final int QRCORE_REQUEST_CODE = 101;
    /**
     * Both are set from a verified QR Agent in setIncludeView. agentId is sent for next 2 and 3,
     * and centerId is sent only for next 3.
     */
    private String agentId="", centerId="";
    //上传给服务器的值
    private String uid;
    private String phone = "";
    private String token = "";
    /**
     * True after a center is picked from ExperienceActivity, and false at first and after a scan.
     * While true, the scan menu item does nothing and tapping the shop row reopens the picker;
     * while false, it is the other way round.
     */
    private boolean sw=false;
    /**
     * 0 means nothing is chosen, so confirm opens the picker; 1 means a center was picked from the
     * list; 2 means a scanned agent of type 1 or 2; 3 means a scanned agent of type 3.
     */
    private int next = 0;//获取购买和状态

    /**
     * Created with the fields, so it exists before onStart sends the first request.
     */
    private MyHandler handler = new MyHandler(this);
    private CheckBox cbox_kami;
    //判断是否有卡米的标记
    private String kami="0";
    //卡米换钱的比例分
    private  String kamiMoneyRatio="0";
    /**
     * Binds the views from the commodity and fills in the first total. kami and the ratio stay "0"
     * until the account reply from onStart reaches setKiMi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_an_order);
        // Read once here and reused by every request this screen sends; both default to "".
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
       //电话手机号和令牌的唯一标识
        personCommodity = application.getPersonCommodity();
        //设置toobar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("确认订单");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //商品购买数量的布局
        oiv_minus = (ImageView) findViewById(R.id.oiv_minus);
        oiv_minus.setOnClickListener(this);
        oiv_plus = (ImageView) findViewById(R.id.oiv_plus);
        oiv_plus.setOnClickListener(this);
        oet_goid = (TextView) findViewById(R.id.oet_goid);
        oet_goid.setText(personCommodity.getNum());
        //商品名称
        txt_order_name = (TextView) findViewById(R.id.txt_order_name);
        txt_order_name.setText(personCommodity.getName());
        //商品原始价格
        txt_order_price = (TextView) findViewById(R.id.txt_order_price);
        // The original price is drawn struck through; every total computed below uses the discount
        // price instead.
        txt_order_price.getPaint().setStrikeThruText(true);
        if (!personCommodity.getPrice().equals("")) {
            // Converts hundredths to yuan, so "1999" becomes 19.99. An empty price leaves the
            // label as laid out.
            Double p = (double) Integer.valueOf(personCommodity.getPrice())/100;
            txt_order_price.setText("￥" + p);
        }
        //商品折扣价格
        txt_order_dprice = (TextView) findViewById(R.id.txt_order_dprice);
        if (!personCommodity.getDiscountPrice().equals("")) {
            Double dp = (double) Integer.valueOf(personCommodity.getDiscountPrice())/100;
            txt_order_dprice.setText("￥" + dp);
        }

        //选择的线下服务中心
        layou_hint= (LinearLayout) findViewById(R.id.layou_hint);
        img_commodity_hint = (ImageView) findViewById(R.id.img_commodity_hint);
        txt_commodity_hint = (TextView) findViewById(R.id.txt_commodity_hint);

        //商品的库存
        txt_order_stock = (TextView) findViewById(R.id.txt_order_stock);
        txt_order_stock.setText("库存数量：" + personCommodity.getStock());
        //卡车联盟体验店的布局
        layou_experience_option = (LinearLayout) findViewById(R.id.layou_experience_option);
        layou_experience_option.setOnClickListener(this);
        //按钮
        btn_comfirm_an_order = (Button) findViewById(R.id.btn_comfirm_an_order);
        btn_comfirm_an_order.setOnClickListener(this);
        //选择的线下体验店的布局默认隐藏
        in_shop = (LinearLayout) findViewById(R.id.in_shop);
        layou_shop = (LinearLayout) findViewById(R.id.layou_shop);
        layou_shop.setOnClickListener(this);

        img_ordet_url = (ImageView) findViewById(R.id.img_ordet_url);
        application.getNetwork().imageLoader(personCommodity.getUrl(), img_ordet_url, img_ordet_url.getWidth(), img_ordet_url.getHeight(), Bitmap.Config.ARGB_8888);
        txt_order_info= (TextView) findViewById(R.id.txt_order_info);
        //商品订单共几件商品，消费多少钱。
        if (!personCommodity.getDiscountPrice().equals("")) {
            // Total is discount price times quantity divided by 100. For example, price "1500" and
            // quantity "2" show 30.0, because Double concatenation keeps one decimal.
            Double s = (double)Integer.valueOf(personCommodity.getDiscountPrice())*Integer.valueOf(oet_goid.getText().toString())/100;
            String str="共"+oet_goid.getText().toString()+"件商品，需要支付"+s+"元";
            txt_order_info.setText(str);
        }
       //卡米的选项框
        cbox_kami= (CheckBox) findViewById(R.id.cbox_kami);
        cbox_kami.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println(isChecked);
                if(isChecked){
                    // Worked example with p=1000 and num=2. A ratio k=300 gives 2000-600=1400>0,
                    // so 2000-300=1700 is passed to Common.yuan. A ratio k=1200 gives 2000-2400≤0,
                    // so the total falls back to 2000-1000=1000, half the order, and the 50% toast
                    // appears. Only one k is deducted, but the test is against two, so k must stay
                    // below half the total.
                    int p=Integer.valueOf(personCommodity.getDiscountPrice());
                    int num=Integer.valueOf(oet_goid.getText().toString());
                    int k=Integer.valueOf(kamiMoneyRatio);
                    //商品的数量*价格-2个卡米
                    if((num*p)-k-k>0){
                        String str="共"+oet_goid.getText().toString()+"件商品，需要支付"+ Common.yuan(String.valueOf((num*p)-k))+"元";
                        txt_order_info.setText(str);
                    }else{
                        String str="共"+oet_goid.getText().toString()+"件商品，需要支付"+Common.yuan(String.valueOf(p*num-(p*num/2)))+"元";
                        txt_order_info.setText(str);
                        Toast.makeText(OrderAnConfirmActivity.this,"卡米至多可以抵扣订单金额的50%",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Unticking restores the plain discount total in yuan, using the same formula
                    // as onCreate.
                    Double s = (double) Integer.valueOf(personCommodity.getDiscountPrice()) * Integer.valueOf(oet_goid.getText().toString()) / 100;
                    String str="共"+oet_goid.getText().toString()+"件商品，需要支付"+s+"元";
                    txt_order_info.setText(str);
                }
            }
        });
        // Until setKiMi runs, this label shows the default "0" kami and "0" ratio.
        cbox_kami.setText("可用" + kami + "卡米抵￥" + Common.yuan(kamiMoneyRatio));
    }
    /**
     * 查询卡米，显示卡米的布局
     * @param kiMi
     */
    public void setKiMi(KiMi kiMi){
        // kami is sent with the order when the box is ticked. kamiMoneyRatio is the amount, in
        // hundredths, that the checkbox listener subtracts from the total.
        kami = kiMi.getKami();
        kamiMoneyRatio = kiMi.getKamiMoneyxEchange();
        // The box is shown when the balance is not "0"; nothing here hides it again.
        if(!"0".equals(kami)){
            cbox_kami.setVisibility(View.VISIBLE);
        }
        cbox_kami.setText("可用" + kami + "卡米抵￥" + Common.yuan(kamiMoneyRatio));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_an_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_agency_qrcore) {
                // Scanning is blocked once a center has been picked from the list. After a scan it
                // stays available, so another code can replace the agent.
                if(!sw){
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, QRCORE_REQUEST_CODE);
                }

        } else if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the picker, scanner or payment fetches the kami
        // balance again; the reply arrives as USERACCOUNT.
        application.getNetwork().userAccount(handler, new ScoreRecord(phone, token), getClass().getSimpleName());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels network calls tagged with this class name, then drops queued messages so no
        // reply is handled after destroy.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 显示线下体验店/线下服务中心的布局
     *
     * @param agent
     */
    public void setIncludeView(Agent agent) {
        // Called from MyHandler with the first Agent of a verified scan. It shows the hint and
        // shop rows and fills them from that agent.
        layou_hint.setVisibility(View.VISIBLE);
        layou_shop.setVisibility(View.VISIBLE);
        TextView district = (TextView) in_shop.findViewById(R.id.txt_ep_district);
        district.setText(agent.getAgentName());
        TextView address = (TextView) in_shop.findViewById(R.id.txt_ep_address);
        address.setText(agent.getAddress());
        agentId=agent.getAgentId();
        //判断线下体验店/服务中域的类型：1、2 卡车联盟合作服务商/3 卡车联盟线下服务中心
        int agentType = Integer.valueOf(agent.getAgentType());
        // An agent type outside 1 to 3 still fills the name and address but leaves next and the
        // hint as they were.
        switch (agentType) {
            case 1:
                img_commodity_hint.setImageResource(R.drawable.service_center_blue);
                txt_commodity_hint.setText("卡车联盟合作服务商");
                next=2;
                break;
            case 2:
                img_commodity_hint.setImageResource(R.drawable.service_center_blue);
                txt_commodity_hint.setText("卡车联盟合作服务商");
                next=2;
                break;
            case 3:
                img_commodity_hint.setImageResource(R.drawable.service_center_red);
                txt_commodity_hint.setText("卡车联盟线下服务中心");
                next=3;
                // centerId is stored only for type 3. A later scan of another type leaves it in
                // place, but it is not sent because next becomes 2.
                centerId=agent.getCenterId();
                break;
        }
        btn_comfirm_an_order.setText("确定订单");
        // Clearing sw turns the scan menu back on and makes taps on the shop row do nothing.
        sw=false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes unless data is present and the result code is RESULT_OK.
        if (data != null) {
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case EXPERIENCE_OPTION_REQUEST_CODE:
                            layou_shop.setVisibility(View.VISIBLE);
                            ServiceCenterItrm serviceCenterItrm = (ServiceCenterItrm) data.getSerializableExtra("experience");
                            TextView district = (TextView) in_shop.findViewById(R.id.txt_ep_district);
                            district.setText(serviceCenterItrm.getCenterName());
                            TextView address = (TextView) in_shop.findViewById(R.id.txt_ep_address);
                            address.setText(serviceCenterItrm.getCenterAddress());
                            // The picked center replaces any scanned agent route. next becomes 1,
                            // so the order goes out with uid and the commodity's channel type, and
                            // agentId and centerId are not used.
                            uid =  String.valueOf(serviceCenterItrm.getCenterId());
                            next = 1;
                            btn_comfirm_an_order.setText("确定订单");
                            sw=true;
                            layou_hint.setVisibility(View.VISIBLE);
                            img_commodity_hint.setImageResource(R.drawable.service_center_red);
                            txt_commodity_hint.setText("卡车联盟线下服务中心");
                            break;
                        case QRCORE_REQUEST_CODE:
                            //处理扫描结果
                            Bundle bundle = data.getExtras();
                            String result = bundle.getString("result");
                            try {
                                // The scanner returns the decoded text under "result". It must be
                                // a JSON object with codeId and codeType; otherwise the toast is
                                // shown and no request is sent.
                                JSONObject jsonObject = new JSONObject(result);
                                String codeId = jsonObject.getString("codeId");
                                String codeType = jsonObject.getString("codeType");
                                // The field is replaced on each scan. The reply arrives as
                                // CODEVERIFY and sets the agent through setIncludeView.
                                codeVerify = new CodeVerify(codeId, codeType, phone, token);
                                application.getNetwork().codeVerify(handler, codeVerify, getClass().getSimpleName());
                            } catch (JSONException e) {
                                Toast.makeText(this, "二维码不正确", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oiv_minus:
                try {
                    int number = Integer.valueOf(oet_goid.getText().toString());
                    // The quantity never goes below 1, and non-numeric text is caught and ignored.
                    if (number > 1) {
                        number--;
                        oet_goid.setText(String.valueOf(number));
                        Double s = (double)Integer.valueOf(personCommodity.getDiscountPrice())*Integer.valueOf(oet_goid.getText().toString())/100;
                        String str="共"+oet_goid.getText().toString()+"件商品，需要支付"+s+"元";
                        txt_order_info.setText(str);
                        if (cbox_kami.isChecked()) {
                            // A ticked box is ticked anew, so that its listener takes the kami off the new total.
                            cbox_kami.setChecked(false);
                            cbox_kami.setChecked(true);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.oiv_plus:
                // The quantity never goes above stock: with stock "5" and quantity 5, the tap does
                // nothing.
                if (Integer.valueOf(personCommodity.getStock()) > Integer.valueOf(oet_goid.getText().toString())) {
                    int number = Integer.valueOf(oet_goid.getText().toString());
                    number++;
                    oet_goid.setText(String.valueOf(number));
                    Double s = (double)Integer.valueOf(personCommodity.getDiscountPrice())*Integer.valueOf(oet_goid.getText().toString())/100;
                    String str="共"+oet_goid.getText().toString()+"件商品，需要支付"+s+"元";
                    txt_order_info.setText(str);
                    if (cbox_kami.isChecked()) {
                        // A ticked box is ticked anew, so that its listener takes the kami off the new total.
                        cbox_kami.setChecked(false);
                        cbox_kami.setChecked(true);
                    }
                }
                break;
            case R.id.layou_shop:
                Intent experienceIntent = new Intent(this, ExperienceActivity.class);
                experienceIntent.putExtra("state", 0);
                // The picker opens from the shop row only after a list pick; after a scan the row
                // does nothing.
                if(sw){
                    startActivityForResult(experienceIntent, EXPERIENCE_OPTION_REQUEST_CODE);
                }
                break;
            case R.id.btn_comfirm_an_order:
                // Dispatches on the route chosen earlier. Each order call carries the class tag,
                // and its reply comes back as PLACEPERSONALORDER.
                switch (next) {
                    case 0:
                        Intent experienceIntent1 = new Intent(this, ExperienceActivity.class);
                        experienceIntent1.putExtra("state", 0);
                        startActivityForResult(experienceIntent1, EXPERIENCE_OPTION_REQUEST_CODE);
                        break;
                    case 1:
                        // Stops an order from being sent while no center row is shown.
                        if (layou_shop.getVisibility() == View.GONE) {
                            Toast.makeText(this, "请选择线下服务中心", Toast.LENGTH_SHORT).show();
                        } else {
                                //如果选中了，则剩余积分传kami的值,否则kami为0；
                                    if(cbox_kami.isChecked()){
                                        // With the box ticked, the kami balance is added to the
                                        // request; with it unticked, the shorter constructor is
                                        // used.
                                        application.getNetwork().placePersonalOrder(handler, new PlacePersonalOrder(personCommodity.getChannelType(), uid, personCommodity.getId(), phone, oet_goid.getText().toString(), token, kami, 0), getClass().getSimpleName());
                                    }else{
                                        application.getNetwork().placePersonalOrder(handler, new PlacePersonalOrder(personCommodity.getChannelType(), uid, personCommodity.getId(), phone, oet_goid.getText().toString(), token), getClass().getSimpleName());
                                    }
                        }
                        break;
                    case 2:
                            if(cbox_kami.isChecked()){
                                // Partner agents are sent with "04" and agentId, and in the ticked
                                // case the kami balance goes last.
                                application.getNetwork().placePersonalOrder(handler,new PlacePersonalOrder("04",agentId,personCommodity.getId(),phone,oet_goid.getText().toString(),token,0,kami),getClass().getSimpleName());
                            }else{
                                application.getNetwork().placePersonalOrder(handler,new PlacePersonalOrder("04",agentId,personCommodity.getId(),phone,oet_goid.getText().toString(),token,0),getClass().getSimpleName());
                            }

                        break;
                    case 3:
                            if (cbox_kami.isChecked()) {
                                // Center agents pass centerId before agentId and use "05".
                                application.getNetwork().placePersonalOrder(handler, new PlacePersonalOrder(centerId, agentId, "05", personCommodity.getId(), phone, oet_goid.getText().toString(), token, kami), getClass().getSimpleName());
                            } else {
                                application.getNetwork().placePersonalOrder(handler, new PlacePersonalOrder(centerId, agentId, "05", personCommodity.getId(), phone, oet_goid.getText().toString(), token), getClass().getSimpleName());
                            }
                        break;
                }
                break;
        }
    }

    /**
     * 获取所有消息类型的Handler
     */
    private static class MyHandler extends Handler {
        /**
         * Held weakly so a pending reply does not keep a finished activity in memory. Once the
         * activity is collected, get() returns null and the message is dropped.
         */
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderAnConfirmActivity activity = (OrderAnConfirmActivity) reference.get();
            if (activity != null) {
                // Each success code carries a Backtrack whose state "1" means success. The
                // matching _ERROR code carries a failure object that is only shown as a toast.
                switch (msg.what) {
                    case HandlerWhat.USERACCOUNT:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // getData() is turned back into JSON text and parsed as a list of
                            // KiMi, and only the first entry is used.
                            List<KiMi> list = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<KiMi>>() {
                            }.getType());
                            activity.setKiMi(list.get(0));
                        }
                        break;
                    case HandlerWhat.CODEVERIFY:
                        Backtrack backtrack3 = (Backtrack) msg.obj;
                        if (backtrack3.getState().equals("1")) {
                            Gson gson = new Gson();
                            // Same pattern for Agent: the first verified agent becomes the service
                            // point.
                            List<Agent> list = gson.fromJson(backtrack3.getData().toString(), new TypeToken<List<Agent>>() {
                            }.getType());
                            activity.setIncludeView(list.get(0));
                        }
                        break;
                    case HandlerWhat.PLACEPERSONALORDER:
                        Backtrack backtrack2 = (Backtrack) msg.obj;
                        if (backtrack2.getState().equals("1")) {
                            // The first data element must hold "orderId". It is saved on the
                            // application and passed to PaymentActivity.
                            String orderId = backtrack2.getData().get(0).getAsJsonObject().get("orderId").getAsString();
                            //传递订单id
                            activity.application.setOrderId(orderId);
                            PaymentActivity.startActivity(activity, orderId);
                        } else if (backtrack2.getState().equals("100")) {
                            // State "100" clears the saved account and restarts at InitActivity,
                            // showing the server's message.
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity, InitActivity.class);
                            // If InitActivity is already in the task, CLEAR_TOP closes the
                            // activities above it, this one included.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack2.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, backtrack2.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case HandlerWhat.USERACCOUNT_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.CODEVERIFY_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.PLACEPERSONALORDER_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    }
}
