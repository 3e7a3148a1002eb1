/*
 * Builds the consultation number list straight from the LocalConstants.Params.CENTER_NUMBERS array
 * and passes the tapped entry to Common.makeAPhoneCall. The same array feeds the adapter and the
 * click handler, so a row's position is also its index in that array.
 */
package com.ul.truckman;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ul.truckman.frame.Common;
import com.ul.truckman.global.LocalConstants;

/**
 * 咨询电话: lists the consultation numbers; a tap asks to call the number.
 */
public class AdvisoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView lv_advisory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title is set before setSupportActionBar so the action bar shows no title of its
        // own; the centred toolbartitle view carries the screen name.
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("咨询电话");
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar; the up arrow it shows arrives as android.R.id.home
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv_advisory = (ListView) findViewById(R.id.lv_advisory);
        // Rows keep the array's order, which onItemClick relies on when it indexes the array by
        // position.
        lv_advisory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                LocalConstants.Params.CENTER_NUMBERS));
        lv_advisory.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows a confirm dialog; 拨打 places the call.
        Common.makeAPhoneCall(LocalConstants.Params.CENTER_NUMBERS[position], this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
