package com.solbenix.androidpcsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Toast;

public class GenericBroadcastReceiver extends BroadcastReceiver 
{
	static public final String TAG = "GenericBroadcastReceiver";

	static public final String ACTION_NEWDAY = "com.companionlink.clusbsync.NEWDAY";
	static public final String ACTION_SCHEDULE_NEXT_ALARM_CHECK = "com.companionlink.clusbsync.SCHEDULE_NEXT_ALARM_CHECK";
	static public final String ACTION_SCHEDULE_NEXT_ANDROID_AUTOSYNC = "com.companionlink.clusbsync.SCHEDULE_NEXT_ANDROID_AUTOSYNC";

	// Battery status
	public int BATTERY_STATUS = BatteryManager.BATTERY_STATUS_UNKNOWN;
	public int BATTERY_PLUGGED = -1;  // BatteryManager.BATTERY_PLUGGED_AC or BatteryManager.BATTERY_PLUGGED_USB will determine if we are charging
	public int BATTERY_PERCENT = -1;
	public boolean m_bPowerInitialized = false;

	protected String m_sLastPhoneCallNumber = null;
	protected boolean m_bPhoneRinging = false;
	protected long m_lBatteryPluggedChangedTime = 0;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String sAction = intent.getAction();

		try
		{
			Log.setLogFailures(false);
			if(DejaLink.getLocalSetting(context, "logging", 0) > 0)  // check for logging
				Log.setLogLevel(50);
			
			Log.d(TAG, "onReceive(" + sAction + ")");
			
			if(sAction != null)
			{
				if(sAction.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
				{
					onBatteryChanged(context, intent);
				}else if(sAction.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED))
				{
					onPowerConnected(context, intent);
				}else if(sAction.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED))
				{
					onPowerDisconnected(context, intent);
				}else if(sAction.equalsIgnoreCase(ACTION_SCHEDULE_NEXT_ANDROID_AUTOSYNC))
				{
					onScheduleNextAndroidAutoSync(context);
				}else
				{
					Log.logIntent(intent, "GenericBroadcastReceiver.onReceive()");
				}
			}
		}catch (Exception e)
		{
			Log.e(TAG, "onReceive()", e);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Method:		onScheduleNextAndroidAutoSync
	// Description: Start the Android sync service
	////////////////////////////////////////////////////////////////////////////////
	protected void onScheduleNextAndroidAutoSync(Context context)
	{
		Log.d(TAG, "onScheduleNextAndroidAutoSync()");
		
		// verify that DejaOffice is initialized
		if( DejaLink.initialize(context) == true)
		{
			if(DejaLink.sClSqlDatabase != null)
			{
		        // run the Android Auto sync service
				Log.d(TAG, "Starting android sync service");
		        Intent intentService = new Intent(context, AndroidSyncService.class);
		        context.startService(intentService);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Method:		onBatteryChanged
	// Description: change our charging state and charge percent
	////////////////////////////////////////////////////////////////////////////////
	protected void onBatteryChanged(Context context, Intent intent)
	{
		if(intent != null)
		{
			m_bPowerInitialized = true;
			
			// has our power supply status changed?
			int iPlugged = intent.getIntExtra("plugged", -1);
			if(iPlugged != BATTERY_PLUGGED)
				m_lBatteryPluggedChangedTime = System.currentTimeMillis();

			// get the status and the plugged state
			BATTERY_STATUS = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			BATTERY_PLUGGED = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			
			Log.logIntent(intent, "onBatteryChanged()");
			
			// get the battery percentage
			int iLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int iScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if(iScale > 0)
				BATTERY_PERCENT = (iLevel * 100) / iScale;
			else
				BATTERY_PERCENT = iLevel;
		}
		
		Log.d(TAG, "BATTERY_STATUS = " + BATTERY_STATUS);
		Log.d(TAG, "BATTERY_PLUGGED = " + BATTERY_PLUGGED);
		Log.d(TAG, "BATTERY_PERCENT = " + BATTERY_PERCENT);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Method:		onPowerConnected
	// Description: Our power supply has been connected
	////////////////////////////////////////////////////////////////////////////////
	protected void onPowerConnected(Context context, Intent intent)
	{
		Log.d(TAG, "onPowerConnected()");
		Log.d(TAG, "intent = " + intent.toString());
		if(BATTERY_PLUGGED <=0)
			BATTERY_PLUGGED = 1;  // ensure we know we're charging
		
		Log.logIntent(intent, "onPowerConnected()");
		
		m_bPowerInitialized = true;
		
		// if a Kindle Fire was just connected over USB then show the connect message
		if(BATTERY_PLUGGED == BatteryManager.BATTERY_PLUGGED_USB)
		{
			if(DejaLink.isKindleFire() == true && System.currentTimeMillis() - m_lBatteryPluggedChangedTime < 3000)
			{
				if(DejaLink.getLocalSetting(context, "syncType", 8) == 1)
					Toast.makeText(context, R.string.msg_kindle_connect, Toast.LENGTH_LONG).show();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Method:		onPowerDisconnected
	// Description: Our power supply has been disconnected
	////////////////////////////////////////////////////////////////////////////////
	protected void onPowerDisconnected(Context context, Intent intent)
	{
		Log.d(TAG, "onPowerDisconnected()");
		Log.d(TAG, "intent = " + intent.toString());
		BATTERY_PLUGGED = 0;  // ensure we know we're not charging
		BATTERY_STATUS = BatteryManager.BATTERY_STATUS_NOT_CHARGING;

		Log.logIntent(intent, "onPowerDisconnected()");
		m_bPowerInitialized = true;

		// log when we are in USB debug mode
		if(DejaLink.getPrefLong(context, "syncType", 8) == 6)  
		{
			Log.d(TAG, "onPowerDisconnected() - Stopping Wifi sync service for USB Debug Mode");
		}

		// on a BlackBerry that is not a PlayBook, handle the media as mounted again
		if(DejaLink.isBlackBerry() == true && DejaLink.isBBPlaybook() == false)
		{
			UsbEventReceiver receiver = new UsbEventReceiver();
			receiver.onMediaMounted(context);
		}
	}
}
