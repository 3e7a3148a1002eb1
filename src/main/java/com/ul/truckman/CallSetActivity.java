/*
 * Shows the call settings screen, whose form is a fragment inflated from the layout; this activity
 * only sets up the toolbar and handles the up arrow.
 */
package com.ul.truckman;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * 通话设置: hosts CallSetFragment (declared in the layout). The fragment's 确定 button saves the
 * call type and finishes this screen.
 */
public class CallSetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clearing the toolbar title leaves the centred toolbartitle view as the only visible
        // title.
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("通话设置");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
