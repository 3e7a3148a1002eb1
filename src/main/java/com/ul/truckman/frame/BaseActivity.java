/*
 * Base screen that adds itself to the application's activity manager when created and removes
 * itself when destroyed, so the manager tracks live screens; subclasses overriding onCreate or
 * onDestroy must call super to keep this.
 */
package com.ul.truckman.frame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ul.truckman.YDTApplication;
import com.ul.truckman.util.BaseActivityManager;

public class BaseActivity extends AppCompatActivity{
	protected YDTApplication application;
	protected BaseActivityManager baseActivityManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (YDTApplication) this.getApplication();
		baseActivityManager = application.getBaseActivityManager();
		baseActivityManager.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		baseActivityManager.popActivity(this);
	}
}
