/*
 * Abstract listener that turns telephony call-state changes into three callbacks (idle, off-hook
 * and ringing), each given the number reported with the event. Subclasses implement all three and
 * receive events once registered with TelephonyManager.listen.
 */
package com.ul.truckman.frame;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 手机状态监听
 */
public abstract class PhoneListener extends PhoneStateListener {
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				callIdle(incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				callOffHook(incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				callRinging(incomingNumber);
				break;
			// Any other state value is ignored.
			default:
				break;
		}
	}
	
	/**
	 * 挂断状态 
	 * @param incomingNumber 电话号码
	 */
	public abstract void callIdle(String incomingNumber);
	
	/**
	 * 接听状态
	 * @param incomingNumber 电话号码
	 */
	public abstract void callOffHook(String incomingNumber);
	
	/**
	 * 响铃状态　当有电话打进时就会触发 
	 * @param incomingNumber 电话号码
	 */
	public abstract void callRinging(String incomingNumber);

}
