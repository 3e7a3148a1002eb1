/*
 * Shows the signed-in user's cart from the server and lets them delete items, change quantities
 * and check out the rows they tick. onStart calls load, which requests the cart. MyHandler
 * receives each reply and passes cart rows to setView, which refills the list and selection map
 * that the adapter also holds. Delete and edit each confirm through a dialog, send a request, and
 * reload the cart when the reply arrives. Check-out sends the ticked goods and, on success, opens
 * a pre-order screen chosen by identity. Every request is tagged with this class's simple name so
 * onDestroy can cancel them together.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.ShoppingCartAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CartList;
import com.ul.truckman.model.request.PlacePersonalCartOrder;
import com.ul.truckman.model.response.Cart;
import com.ul.truckman.model.response.CartItem;
import com.ul.truckman.model.response.Good;
import com.ul.truckman.model.response.PerOrder;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingCartActivity extends AppCompatActivity implements ShoppingCartAdapter.OnShopingListener {
    /**
     * The handler is a static class holding only a weak reference, so a pending network reply does
     * not keep a finished activity alive; replies that arrive after it has been collected are
     * dropped.
     */
    private MyHandler handler = new MyHandler(this);
    private String phone = "";
    private String token = "";
    /**
     * Every load sends page 0 with a page size of 200, so the cart is fetched in one request of at
     * most 200 rows.
     */
    private int page = 0;
    private int pageSize = 200;
    /**
     * Replaced in onCreate by the stored preference. The check-out reply parses it as an integer
     * and uses 0 and 1 to pick the pre-order screen.
     */
    private String identity = "0";
    private ListView listView;

    private List<Cart> list = new ArrayList<>();
    private ShoppingCartAdapter adapter;

    private YDTApplication application;
    /**
     * Maps a row position to its ticked state. The adapter is given this same map. setView
     * rebuilds it with one entry per row, so the keys always run from 0 to the row count minus
     * one.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<>();
    private TextView txt_fuck;

    /**
     * No extras are passed; the cart contents always come from the server.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ShoppingCartActivity.class);
        activity.startActivity(intent);
    }

    private TextView txt_sb_left;
    private TextView txt_sb_right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("购物车");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        application = (YDTApplication) getApplication();
        // The account and token are read once here and sent with every request this screen makes.
        phone = PreferenceUtils.getPrefString(ShoppingCartActivity.this, "account", "");
        token = PreferenceUtils.getPrefString(ShoppingCartActivity.this, "token", "");
        identity = PreferenceUtils.getPrefString(this, "identity", "");
        txt_fuck = (TextView) findViewById(R.id.txt_fuck);
        // The adapter shares these exact list and map instances, so setView must change them in
        // place; assigning new collections would leave the adapter showing stale data.
        adapter = new ShoppingCartAdapter(ShoppingCartActivity.this, list, isSelected);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        txt_sb_right = (TextView) findViewById(R.id.txt_sb_right);
        txt_sb_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt on each tap. The loop relies on isSelected keys
                // matching list positions; for example, with three rows and rows 0 and 2 ticked,
                // two Goods are built from those rows' goodId and number.
                good = new ArrayList<>();
                for (int i = 0; i < isSelected.size(); i++) {
                    if (isSelected.get(i)) {
                        good.add(new Good(list.get(i).getGoodId(),list.get(i).getNumber()));
                    }
                }
                // When nothing is ticked, only a toast is shown and no request is sent.
                if (good.size() == 0) Toast.makeText(ShoppingCartActivity.this,"请选择商品",Toast.LENGTH_SHORT).show();
                else application.getNetwork().cartListConfirm(handler, new PlacePersonalCartOrder(phone,token,good),ShoppingCartActivity.this.getClass().getSimpleName());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate re-fetches the cart each time the screen returns
        // to the front, for example after coming back from the pre-order screen.
        load();
    }

    private void load(){
        application.getNetwork().cartList(handler, new CartList(phone,token,page,pageSize),getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag and then clearing queued messages means no late reply can reach the
        // handler after the screen is gone.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void OnDelete(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("确定将该商品移出购物车？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The reply arrives as CARTDELETEGOODS, and the handler then reloads the
                        // cart.
                        application.getNetwork().cartDeleteGoods(handler,new CartList(phone,token,id),ShoppingCartActivity.this.getClass().getSimpleName());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // The dialog cannot be dismissed by back or an outside tap; only its two buttons close it.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void OnEdit(String id) {
        editDialog(id);
    }
    /**
     * Holds the goods gathered by the most recent check-out tap.
     */
    private List<Good> good;
    @Override
    public void OnPlus(int position, int num) {
    }

    @Override
    public void OnMinus(int position, int num) {
    }

    /**
     * The input accepts digits only. An empty entry or exactly "0" is refused with a toast. Any
     * other text is sent as the item's new quantity, and the CARTEDITGOODS reply triggers a
     * reload.
     */
    public void editDialog(final String id){
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("请输入商品数量").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (editText.getText().toString().equals("")) Toast.makeText(ShoppingCartActivity.this,"数量不能为空",Toast.LENGTH_SHORT).show();
                        else if (editText.getText().toString().equals("0")) Toast.makeText(ShoppingCartActivity.this, "数量不能为0", Toast.LENGTH_SHORT).show();
                        else application.getNetwork().cartEditGoods(handler, new CartList(phone,token,id,editText.getText().toString()),ShoppingCartActivity.this.getClass().getSimpleName());
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }


    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been garbage-collected, in which case the message is
            // ignored.
            final ShoppingCartActivity activity = (ShoppingCartActivity) reference.get();
            if(activity != null) {
                switch (msg.what) {
                    case HandlerWhat.CARTLIST:{
                        Backtrack backtrack = (Backtrack) msg.obj;
                        Gson gson = new Gson();
                        // State "1" marks success. The data is a JSON array of CartItem, and only
                        // the first element's row list is shown. On failure the server message is
                        // only printed, and the displayed cart is left as it was.
                        if (backtrack.getState().equals("1")){
                            List<CartItem> carts = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<CartItem>>(){}.getType());
                            activity.setView(carts.get(0).getList());

                        }else {
                            System.out.println(backtrack.getMsg());
                        }
                        break;
                    }
                    case HandlerWhat.CARTLIST_ERROR:{
                        // For the error case, obj is turned into text with toString and shown
                        // directly.
                        Toast.makeText(activity,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case HandlerWhat.CARTDELETEGOODS:{
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // The server message is shown and the cart reloaded whatever the reply's
                        // state, so the screen always matches the server afterwards.
                        Toast.makeText(activity,backtrack.getMsg(),Toast.LENGTH_SHORT).show();
                        activity.load();
                        break;
                    }
                    case HandlerWhat.CARTEDITGOODS:{
                        Backtrack backtrack = (Backtrack) msg.obj;
                        Toast.makeText(activity,backtrack.getMsg(),Toast.LENGTH_SHORT).show();
                        activity.load();
                        break;
                    }
                    case HandlerWhat.PLACEPERSONALCARTORDER:{
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // A refused check-out shows the server's message and stays on the cart.
                        if (!backtrack.getState().equals("1")) {
                            Toast.makeText(activity,backtrack.getMsg(),Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Gson gson = new Gson();
                        // Only the first PerOrder in the returned array is handed on to the next
                        // screen.
                        List<PerOrder> perOrders = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<PerOrder>>(){}.getType());
                        // 0 opens the personal pre-order screen and 1 the enterprise one; any
                        // other value opens nothing, and the user stays on the cart.
                        switch (Integer.valueOf(activity.identity)) {
                            //个人
                            case 0:
                                ShoppingCartPreOrderActivity.startActivity(activity, perOrders.get(0));
                                break;
                            //企业
                            case 1:
                                ShoppingCartPreOrderEntActivity.startActivity(activity, perOrders.get(0));
                                break;
                        }
                        break;
                    }
                }
            }
        }
    }
    /**
     * Called only from the CARTLIST success case with the server's rows.
     */
    private void setView(List<Cart> goodList){
        // Shown only while the list is empty.
        if (goodList.size()==0) txt_fuck.setVisibility(View.VISIBLE);
        else txt_fuck.setVisibility(View.GONE);
        list.clear();
        list.addAll(goodList);
        // Every reload clears all ticks. For example, four returned rows give keys 0 to 3, all
        // false, so a quantity edit also unticks everything.
        isSelected.clear();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i,false);
        }
        // The adapter re-reads the shared list and map, because both were changed in place above.
        adapter.notifyDataSetChanged();
    }
}
