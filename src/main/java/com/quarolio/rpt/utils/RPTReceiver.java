/*
 * Relays app-local broadcasts to an RPTReceiver$RPTListener. Static senders post through
 * LocalBroadcastManager using a stored application context, and getIntentFilter lists the actions
 * an instance should be registered for. A static flag suppresses repeat connect requests until
 * IWeatherHelper.onResume clears it.
 */
package com.quarolio.rpt.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class RPTReceiver extends BroadcastReceiver
{

	public static final String EXTRA_WEATHER_UPDATE = "EXTRA_WEATHER_UPDATE";
	public static final String EXTRA_BLE_DISCONNECTED = "EXTRA_BLE_DISCONNECTED";
	public static final String EXTRA_BATTERY_LOW_DIALOG = "EXTRA_BATTERY_LOW_DIALOG";
	public static final String EXTRA_BLE_CONNECT_DEVICE = "EXTRA_BLE_CONNECT_DEVICE";
	public static final String FIXED_INTENT_IS_NEW_DEVICE = "FIXED_INTENT_IS_NEW_DEVICE";
	public static final String FIXED_INTENT_NEW_DEVICE_NAME = "FIXED_INTENT_NEW_DEVICE_NAME";

	public static final String EXTRA_BLE_NOT_AVAILABLE = "EXTRA_BLE_NOT_AVAILABLE";

	/**
	 * Must be set before sendBrocastMessage or requestConnectNewDevice runs, because both fetch
	 * the broadcast manager from it.
	 */
	private static Context appContext;

	public static void setApplicationContext(Context applicationContext)
	{
		appContext = applicationContext;
	}

	public static void sendBrocastMessage(String action)
	{
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	public static boolean isRequestConnectNewDevice = false;

	public static void requestConnectNewDevice(boolean isNewDevice, String name)
	{
		// Only the first request goes out. Example: two calls before the next
		// IWeatherHelper.onResume send one broadcast, carrying the first call's arguments.
		if (!RPTReceiver.isRequestConnectNewDevice)
		{
			RPTReceiver.isRequestConnectNewDevice = true;
			AppLog.e("requestConnectNewDevice");
			Intent intent = new Intent(EXTRA_BLE_CONNECT_DEVICE);
			intent.putExtra(FIXED_INTENT_IS_NEW_DEVICE, isNewDevice);
			intent.putExtra(FIXED_INTENT_NEW_DEVICE_NAME, name);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
		}
	}

	/**
	 * Covers exactly the five actions that onReceive dispatches.
	 */
	public static IntentFilter getIntentFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(EXTRA_WEATHER_UPDATE);
		filter.addAction(EXTRA_BLE_DISCONNECTED);
		filter.addAction(EXTRA_BATTERY_LOW_DIALOG);
		filter.addAction(EXTRA_BLE_CONNECT_DEVICE);
		filter.addAction(EXTRA_BLE_NOT_AVAILABLE);

		return filter;
	}

	private RPTReceiver$RPTListener listener;

	public RPTReceiver(RPTReceiver$RPTListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		AppLog.e("onReceive " + intent.getAction());
		// The checks are independent ifs with case-insensitive matching, and each action starts at
		// most one callback.
		if (intent.getAction().equalsIgnoreCase(EXTRA_WEATHER_UPDATE))
			listener.getWeatherUpdate();

		if (intent.getAction().equalsIgnoreCase(EXTRA_BLE_DISCONNECTED))
			listener.bleDisconnected();

		if (intent.getAction().equalsIgnoreCase(EXTRA_BATTERY_LOW_DIALOG))
			listener.batteryDialogUpdate();

		if (intent.getAction().equalsIgnoreCase(EXTRA_BLE_CONNECT_DEVICE))
		{
			// If the extra is missing, isNewDevice defaults to true and the name is null.
			listener.connectBLEDevice(intent.getBooleanExtra(
					FIXED_INTENT_IS_NEW_DEVICE, true),
					intent.getStringExtra(FIXED_INTENT_NEW_DEVICE_NAME));
		}

		if (intent.getAction().equalsIgnoreCase(EXTRA_BLE_NOT_AVAILABLE))
		{
			listener.bluetoothNotAvilable();
		}

	}
}
