/*
 * Completion screen that OrderSubmitActivity opens after a pick-up is confirmed. Both its single
 * button and the toolbar Up arrow finish it and open HomeMainActivity, so the user leaves through
 * the home screen rather than going back.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class OverActivity extends AppCompatActivity {

    /**
     * Takes no extras; the screen shows fixed content from its layout.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, OverActivity.class);
        activity.startActivity(intent);
    }

    private Button btn_over;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over);
        Toolbar toolbar = (Toolbar) findViewById(R.id.in_over);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("取货完成");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btn_over = (Button) findViewById(R.id.btn_over);
        btn_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing removes this screen from the back stack, so Back from the home screen
                // does not return here.
                OverActivity.this.finish();
                Intent i = new Intent(OverActivity.this, HomeMainActivity.class);
                OverActivity.this.startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            Intent i = new Intent(this, HomeMainActivity.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
