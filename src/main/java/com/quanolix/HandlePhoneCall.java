/*
 * Listens to phone call states and pauses the app's player at the start of a call, then calls it
 * again one second after the call ends. registerListener subscribes the shared instance to
 * call-state changes, and onCallStateChanged feeds OFFHOOK and IDLE into handlePlayer, which calls
 * pauseStartPlayer. When a call ends, the listener unsubscribes itself, so registerListener must
 * be called again before the next call is seen.
 */
package com.quanolix;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class HandlePhoneCall extends PhoneStateListener {
	/**
	 * Counts OFFHOOK steps so the player is paused only once per call.
	 */
	private int offHookCount;
	private MyApplication myApplication;
	private Context mContext;
	private boolean active = false;
	private static HandlePhoneCall instance;

	public static HandlePhoneCall getInstance() {
		if (instance == null) {
			instance = new HandlePhoneCall();
		}
		return instance;
	}

	public void registerListener(Context mContext, Object o) {
		this.mContext = mContext;

		try {
			TelephonyManager tmgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tmgr != null) {
				tmgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception e) {
			Log.e("callMonitor", "Exception: " + e.toString());
		}
	}

	public void UnRegisterListener(Context mContext) {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				tm.listen(this, LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (TelephonyManager.CALL_STATE_RINGING == state) {
			myApplication = MyApplication.getInstance();
			// Ringing resets the counter, so the coming OFFHOOK brings it to 1.
			offHookCount = 0;
		} else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
			active = true;
			offHookCount += 1;
			Log.i("EndCallListener", "OFFHOOK");
			// Trace: ringing sets 0, OFFHOOK makes it 1, handlePlayer pauses and raises it to 2;
			// another OFFHOOK in the same call makes it 3 and causes no pause.
			handlePlayer(3);
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			Log.i("EndCallListener", "IDLE");
			// IDLE acts only after an OFFHOOK, so a missed call that never connects leaves the
			// player alone.
			if (active) {
				active = false;
				// The end of a call resets the counter too, so an outgoing call, which does not
				// ring, pauses the player on its first OFFHOOK as well.
				offHookCount = 0;
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null)
					tm.listen(this, LISTEN_NONE);
				handlePlayer(8);
			}
		}
	}

	private void handlePlayer(int mStatus) {
		if (mStatus == 3) {
			myApplication = MyApplication.getInstance();

			if (offHookCount == 1) {
				if (myApplication != null)
					myApplication.pauseStartPlayer();
			}
			offHookCount += 1;

		} else if (mStatus == 8) {
			try {
				myApplication = MyApplication.getInstance();
				// Waits one second on the callback thread before calling the player; if
				// interrupted, the call to the player is skipped.
				Thread.sleep(1000);
				if (myApplication != null)
					myApplication.pauseStartPlayer();
			} catch (InterruptedException e) {
				Log.i("EndCallListener", "IDLE");

			}
		}
	}

}
