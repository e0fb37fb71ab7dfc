/*
 * Runs the weather sensor's Bluetooth LE session for a host screen. onCreate and onResume bind
 * iWeatherProtocolService through a WeatherServiceConnection, register weatherReceiver with
 * LocalBroadcastManager, and start device search and timers. onPause unregisters the receiver,
 * stops the timers and calls onDestroy, which unbinds and stops the service, so every resume
 * builds a fresh binding. All timed work is done by Runnable objects built with this helper and
 * posted on one Handler. Static accessors give those task, connection and receiver classes access
 * to the private handler, context, service and latest WeatherData. Two rounding helpers split a
 * reading into its integral and fractional parts.
 */
package com.quarolio.rpt.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;
import com.ralvinor.bleframework.WeatherData;
import com.ralvinor.bleframework.iWeatherProtocolService;

import java.math.BigDecimal;

import unnamed.BatteryLowNoticeRunnable;
import unnamed.BleUnavailableRunnable;
import unnamed.NoDeviceFoundTask;
import unnamed.NotifyAlertRunnable;
import unnamed.SearchDeviceTask;
import unnamed.SensorDataUpdateTask;
import unnamed.StartGetDataTask;
import unnamed.WaitKeyExchangeTask;
import unnamed.WeatherHelperReceiver;
import unnamed.WeatherServiceConnection;

public class IWeatherHelper
{
	/**
	 * Request code used when the device-selection result comes back; onActivityResult handles only
	 * this code.
	 */
	public static final int REQUEST_SELECT_DEVICE = 1;
	/**
	 * Passed to startActivityForResult by requestBluetoothEnable; onActivityResult ignores this
	 * code.
	 */
	public static final int REQUEST_ENABLE_BT = 2;
	public static final String ACTION_FILTER_BLUETOOTH_DEVICE_SELECTED = "ACTION_FILTER_BLUETOOTH_DEVICE_SELECTED";
	public static final String ACTION_FILTER_BLUETOOTH_OFF = "ACTION_FILTER_BLUETOOTH_OFF";
	public static final String ACTION_FILTER_BLUETOOTH_ON = "ACTION_FILTER_BLUETOOTH_ON";
	public static final String ACTION_IWEATHER_SERVICE_INIT_FAIL = "ACTION_IWEATHER_SERVICE_INIT_FAIL";

	/**
	 * Delay in milliseconds before alertUpdatedRunnable runs, counted from the latest
	 * startAlertUpdated call.
	 */
	private final int alertUpdateInterval = 90000; // 90s
	private final int checkBleUpdateInterval = 123000; // 123s
	/**
	 * Delay in milliseconds (half a second) before batteryUpdatedRunnable runs after
	 * startBatteryUpdated.
	 */
	private final int batteryUpdateInterval = 500;
	private final int sensorDataInterval = 12000; // Get the sensor data for
													// every 12s
	private final int waitNewDeviceInterval = 6000;
	/**
	 * Milliseconds between the disconnect in connectAndGetDataNow and the posting of
	 * StartGetDataTask, which gives the old link time to close first.
	 */
	private final int reconnectDelay = 650;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds it, so every runnable
	 * below runs on that thread. The helper must therefore be constructed on a thread that has a
	 * Looper, such as the main thread.
	 */
	private Handler handler = new Handler();

	public static final String FIXED_LATEST_WEATHER_DATA = "FIXED_LATEST_WEATHER_DATA";

	/**
	 * Stays non-null from binding until onDestroy. The null checks in onCreate and onResume use it
	 * to avoid binding twice.
	 */
	private WeatherServiceConnection serviceConnection = null;
	private LocalBroadcastManager localBroadcastManager = null;
	/**
	 * Set to a live service only through setProtocolService. It is reset to null in onDestroy.
	 */
	private iWeatherProtocolService protocolService = null;

	/* Parameters for lastet weather data */
	private WeatherData weatherData;

	/* Bluetooth parameters */
	public BluetoothAdapter mBluetoothAdapter;
	/**
	 * Filled from AppPref in connectAndGetDataNow, and used as the target address by
	 * connectNewDevice.
	 */
	public String mDeviceName;
	public String mDeviceAddress;
	/**
	 * The public flags below can be read and set by code outside this class. Inside it they are
	 * only reset, guarded on or set to true as the methods show.
	 */
	public boolean mIsFoundDevice = false;
	public boolean mIsConnected = false;
	public boolean mIsPeripheralConnected = false;
	public boolean mIsConnectedAndUpdating = false;
	public boolean mIsBatteryLowNoticeNeed = false;
	public long mIsBatteryLowNoticeLastUpdate = 0;
	public boolean mIsAlertHighUpdate = true;
	public boolean mIsAlertLowUpdate = true;
	public boolean mIsKeyExchangeStarted = false;
	public boolean mIsGetSensorDataStarted = false;

	public boolean isNewDeviceStartToConnect = false;

	/**
	 * Guard for startWaitNewDeviceFound, so at most one wait runnable is pending through that
	 * path.
	 */
	private boolean isWaitingNewDevice = false;

	public void connectNewDevice()
	{
		AppLog.e("connectNewDevice now");

		mIsConnectedAndUpdating = false;
		// mBluetoothAdapter is never assigned in this class. It must be set before this runs while
		// a service is bound.
		if (protocolService != null && mBluetoothAdapter.isEnabled())
		{
			Log.w("IWeatherHelper", "Connecting to " + mDeviceAddress);
			isNewDeviceStartToConnect = true;
			protocolService.connect(mDeviceAddress);
		}
	}

	/**
	 * Reconnect to the last used device and start getting its data after a
	 * short delay.
	 */
	public void connectAndGetDataNow()
	{
		AppLog.e("## connectAndGetDataNow " + mDeviceAddress);
		mDeviceName = AppPref.getLastBleName();
		mDeviceAddress = AppPref.getLastBleAddress();
		// protocolService is used without a null check, so call this only while the service is
		// bound. The key exchange is stopped and the link dropped before the delayed reconnect.
		protocolService.stopExchangeKey(mDeviceAddress);
		mIsKeyExchangeStarted = false;
		protocolService.disconnect();
		handler.postDelayed(new StartGetDataTask(this), reconnectDelay);
	}

	private Context context;

	public IWeatherHelper(Context context)
	{
		this.context = context;
		// Restores the last cached reading from the file keyed FIXED_LATEST_WEATHER_DATA.
		// IWeatherStorage.get returns null when there is no file or the JSON does not parse.
		weatherData = IWeatherStorage.get(this.context, FIXED_LATEST_WEATHER_DATA);
	}

	/* === Getter & Setter === */
	public static Context getContext(IWeatherHelper helper)
	{
		return helper.context;
	}

	public static Handler getHandler(IWeatherHelper helper)
	{
		return helper.handler;
	}

	public static void setProtocolService(IWeatherHelper helper, iWeatherProtocolService protocolService)
	{
		helper.protocolService = protocolService;
	}

	public static iWeatherProtocolService getProtocolService(IWeatherHelper helper)
	{
		return helper.protocolService;
	}

	public static void setWeatherData(IWeatherHelper helper, WeatherData weatherData)
	{
		helper.weatherData = weatherData;
	}

	public static WeatherData getLatestWeatherData(IWeatherHelper helper)
	{
		return helper.weatherData;
	}

	public WeatherData getWeatherData()
	{
		// Before returning null, this sets AppConfig.sIsClear to true. Nothing in this class sets
		// it back.
		if (weatherData == null)
		{
			AppConfig.sIsClear = true;
		}
		return weatherData;
	}

	/** === Check BLE Updated === **/
	// Runnable that will be executed after <checkBleUpdateInterval>
	private Runnable checkBleUpdatedRunnable = new BleUnavailableRunnable(this);

	// Start or stop the check interval function
	public final void startCheckBLEUpdated()
	{
		AppLog.d("# startCheckBLEUpdated");
		// Removing first and then posting means repeated calls restart the 123-second countdown
		// instead of queueing copies. The same pattern is used for the battery and alert timers.
		handler.removeCallbacks(checkBleUpdatedRunnable);
		handler.postDelayed(checkBleUpdatedRunnable, checkBleUpdateInterval);
	}

	public final void stopCheckBLEUpdated()
	{
		handler.removeCallbacks(checkBleUpdatedRunnable);
	}

	/** === Battery Updated === **/
	private Runnable batteryUpdatedRunnable = new BatteryLowNoticeRunnable(
			this);

	public final void startBatteryUpdated()
	{
		AppLog.d("# startBatteryUpdated");
		handler.removeCallbacks(batteryUpdatedRunnable);
		handler.postDelayed(batteryUpdatedRunnable, batteryUpdateInterval);
	}

	public final void stopBatteryUpdated()
	{
		handler.removeCallbacks(batteryUpdatedRunnable);
	}

	/** === Alert Updated == **/
	private Runnable alertUpdatedRunnable = new NotifyAlertRunnable(this);

	public final void startAlertUpdated()
	{
		AppLog.d("# startAlertUpdated");
		handler.removeCallbacks(alertUpdatedRunnable);
		handler.postDelayed(alertUpdatedRunnable, alertUpdateInterval);
	}

	public final void stopAlertUpdated()
	{
		handler.removeCallbacks(alertUpdatedRunnable);
	}

	// INTERFACE
	public void onCreate()
	{
		logError("onCreate");

		// The guard stops a second onCreate from binding again. startTime is set here for
		// addTricker.
		if (serviceConnection == null)
		{
			startTime = System.currentTimeMillis();
			serviceConnection = new WeatherServiceConnection(this);
			localBroadcastManager = LocalBroadcastManager.getInstance(context);
			Intent bindIntent = new Intent(context,
					iWeatherProtocolService.class);
			context.bindService(bindIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			addTricker("onCreate");
		}
	}

	public void onResume()
	{
		logError("onResume");

		// Registers the receiver on every resume. This is paired with the unregister at the start
		// of onPause.
		startBoardcastManager();
		// Clearing this static flag lets RPTReceiver.requestConnectNewDevice send its broadcast
		// again.
		RPTReceiver.isRequestConnectNewDevice = false;
		// onPause calls onDestroy, which nulls serviceConnection, so each resume after a pause
		// rebinds here.
		if (serviceConnection == null)
		{ // bind service
			serviceConnection = new WeatherServiceConnection(this);
			Intent bindIntent = new Intent(context,
					iWeatherProtocolService.class);
			context.bindService(bindIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (localBroadcastManager == null)
		{
			localBroadcastManager = LocalBroadcastManager.getInstance(context);
		}

		// bindService completes asynchronously, so right after a fresh bind this is usually still
		// null and the search is not started from here.
		if (protocolService != null)
		{
			if (protocolService.mPeripheralScanning)
			{
				stopSensorDataUpdate();
				stopSearchDevice();
			}
			// Clearing the wait flag first lets startWaitNewDeviceFound post a fresh 6-second
			// timer instead of being skipped by its guard.
			stopWaitNewDeviceFound();

			startSearchDevice();
			startWaitNewDeviceFound();
		}

		startAlertUpdated();
		// Resets the last-notice timestamp to 0 on each resume.
		mIsBatteryLowNoticeLastUpdate = 0;

		addTricker("onResume");
	}

	public void onPause()
	{
		logError("onPause");

		stopBoardcastManager();
		if (serviceConnection != null)
		{
			stopCheckBLEUpdated();
			stopSensorDataUpdate();
			stopAlertUpdated();
			stopBatteryUpdated();
			stopSearchDevice();

			// A pause therefore performs the full teardown of onDestroy as well.
			onDestroy();
		}
	}

	public void onDestroy()
	{
		logError("onDestroy");

		// unbindService throws IllegalArgumentException when the connection is not bound. Any
		// exception still ends with protocolService cleared, and the resets below always run.
		try
		{
			stopSearchDevice();
			stopWaitNewDeviceFound();

			stopSensorDataUpdate();

			if (serviceConnection != null)
				context.unbindService(serviceConnection);
			if (protocolService != null)
			{
				protocolService.stopSelf();
				protocolService = null;
			}

		} catch (Exception e)
		{
			protocolService = null;
		}

		mIsConnected = false;
		// Nulling both fields makes the next onCreate or onResume bind again and fetch a new
		// broadcast manager.
		serviceConnection = null;
		localBroadcastManager = null;
	}

	public void disconnectService()
	{
		if (protocolService != null)
		{
			protocolService.disconnect();
		}
	}

	/**
	 * Handle activity result
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only REQUEST_SELECT_DEVICE is handled. Other request codes, including REQUEST_ENABLE_BT,
		// are ignored.
		switch (requestCode)
		{
		case REQUEST_SELECT_DEVICE:
			// A device to connect was selected
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				logError("ACTION_FILTER_BLUETOOTH_DEVICE_SELECTED");
				String temp = data.getStringExtra("Device Selected");
				Intent intent = new Intent(ACTION_FILTER_BLUETOOTH_DEVICE_SELECTED);
				intent.putExtra("data", temp);
				// The device string goes out under the extra "data". This helper's own receiver
				// listens for this action too. onPause may already have dropped localBroadcastManager.
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			break;
		}
	}

	// Get sensor data function
	private Runnable sensorDataRunnable = new WaitKeyExchangeTask(this);

	public static Runnable getSensorDataRunnable(IWeatherHelper helper)
	{
		return helper.sensorDataRunnable;
	}

	/**
	 * Start sensor data updating.
	 */
	public void startSensorDataUpdate()
	{
		logError("## startSensorDataUpdate");
		stopSearchDevice();
		// stopSensorDataUpdate clears mIsGetSensorDataStarted, so each call here restarts polling,
		// with the first poll posted 500 ms later.
		stopSensorDataUpdate();

		if (!mIsGetSensorDataStarted)
		{
			mIsGetSensorDataStarted = true;
			handler.postDelayed(sensorDataPollRunnable, 500);
		}
	}

	/**
	 * Restart getting data after sensorDataInterval
	 */
	public final void restartSensorDataPolling()
	{
		// Schedules a single poll 12 seconds after ending the current broadcast read. Clearing
		// mIsGetSensorDataStarted in stopSensorDataUpdate is what stops further rescheduling.
		if (mIsGetSensorDataStarted && protocolService != null)
		{
			protocolService.stopGettingBroadcastData();
			handler.postDelayed(sensorDataPollRunnable, sensorDataInterval);
		}
	}

	private Runnable sensorDataPollRunnable = new SensorDataUpdateTask(this);

	/**
	 * Stop sensor data updating.
	 */
	public void stopSensorDataUpdate()
	{
		try
		{
			if (mIsGetSensorDataStarted)
			{
				// The flag is cleared even when no service is bound. The pending poll is removed
				// only while one is.
				mIsGetSensorDataStarted = false;
				if (protocolService != null)
				{
					protocolService.stopGettingBroadcastData();
					handler.removeCallbacks(sensorDataPollRunnable);
				}
			}
		} catch (NullPointerException e)
		{
		}
	}

	/**********************************************************************************************
	 * Peripheral Functions
	 **********************************************************************************************/
	private Runnable waitNewDeviceRunnable = new NoDeviceFoundTask(this);

	public void startWaitNewDeviceFound()
	{
		// Example: two calls within 6 seconds post the runnable once. The second call only posts
		// again after stopWaitNewDeviceFound or clearWaitNewDeviceFlag has reset the flag.
		if (!isWaitingNewDevice)
		{
			isWaitingNewDevice = true;
			handler.postDelayed(waitNewDeviceRunnable, waitNewDeviceInterval);
		}
	}

	public void stopWaitNewDeviceFound()
	{
		logError("Stop Wait New Device ");
		isWaitingNewDevice = false;
		handler.removeCallbacks(waitNewDeviceRunnable);
	}

	public static void clearWaitNewDeviceFlag(IWeatherHelper helper)
	{
		helper.isWaitingNewDevice = false;
	}

	/**
	 * Runs the wait runnable right away. It does not set isWaitingNewDevice, so
	 * startWaitNewDeviceFound can still schedule it as well.
	 */
	public void startGetData()
	{
		handler.post(waitNewDeviceRunnable);
	}

	public void stopSearchDevice()
	{
		if (protocolService != null)
		{
			if (protocolService.mPeripheralScanning)
			{
				// The service's scanning flag is cleared before it is told to stop scanning.
				protocolService.mPeripheralScanning = false;
				protocolService.stopScanningPeripheral();
			}
			// The pending search is cancelled only while a service is bound.
			handler.removeCallbacks(searchDeviceRunnable);
		}
	}

	/** Search for new device **/
	private Runnable searchDeviceRunnable = new SearchDeviceTask(this);

	public void startSearchDevice()
	{
		handler.post(searchDeviceRunnable);
	}

	public static void restartSearchDeviceDelayed(IWeatherHelper helper)
	{
		// Cancels any pending search and schedules one search 10 seconds later.
		helper.handler.removeCallbacks(helper.searchDeviceRunnable);
		helper.handler.postDelayed(helper.searchDeviceRunnable, 10000);
	}

	public void startBoardcastManager()
	{
		// Registering appropriate actions to intent filter
		IntentFilter intentFilter = new IntentFilter();

		intentFilter
				.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter
				.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_FOUND_DEVICE);
		intentFilter.addAction(BluetoothLeService.ACTION_RSSI);
		intentFilter
				.addAction(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART);
		intentFilter
				.addAction(iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE);
		intentFilter
				.addAction(iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE);
		intentFilter
				.addAction(iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA);

		intentFilter
				.addAction(IWeatherHelper.ACTION_FILTER_BLUETOOTH_DEVICE_SELECTED);
		intentFilter.addAction(IWeatherHelper.ACTION_FILTER_BLUETOOTH_OFF);
		intentFilter.addAction(IWeatherHelper.ACTION_FILTER_BLUETOOTH_ON);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// The manager is fetched again here, because onDestroy nulls the field and
		// stopBoardcastManager depends on it.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(weatherReceiver, intentFilter);
	}

	public void stopBoardcastManager()
	{
		// Call only after startBoardcastManager. Because weatherReceiver is final, the same
		// instance that was registered is the one unregistered.
		localBroadcastManager.unregisterReceiver(weatherReceiver);
	}

	public static void sendBroadcastAction(IWeatherHelper helper, String action)
	{
		final Intent intent = new Intent(action);
		// Works only while localBroadcastManager is set, that is between a start or resume and
		// onDestroy.
		helper.localBroadcastManager.sendBroadcast(intent);
	}

	// === Bluetooth functions === //
	public void requestBluetoothEnable(Activity activity)
	{
		if (!getBluetoothAdapter(activity).isEnabled())
		{
			Intent enableBleIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The result goes to the activity's own onActivityResult with REQUEST_ENABLE_BT.
			activity.startActivityForResult(enableBleIntent, REQUEST_ENABLE_BT);
		}
	}

	public static BluetoothAdapter getBluetoothAdapter(Activity activity)
	{
		final BluetoothManager bluetoothManager = (BluetoothManager) activity
				.getSystemService(Context.BLUETOOTH_SERVICE);
		return bluetoothManager.getAdapter();
	}

	public static boolean isBLESupported(Context context)
	{
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	private static void logError(String msg)
	{
		Log.e("IWeatherHelper", "## " + msg);
	}

	public static void logMessage(String msg)
	{
		logError(msg);
	}

	private long startTime;

	public void addTricker(String msg)
	{
		// Logs the milliseconds since startTime. Before onCreate has run, startTime is 0 and the
		// figure counts from the epoch.
		logError("# time : " + msg + " . "
				+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * One receiver instance is built with this helper and shared by register and unregister.
	 */
	private final IWeatherHelper$IWeatherReceiver weatherReceiver = new WeatherHelperReceiver(this);

	/**
	 * get the real fraction part with values (0, 0.5, 0.86, 0.93, 0.97 etc)
	 * Note: special condition as 0 and 0.95 and above 0.95 all dealt like they
	 * were 0, since one decimal shows them as a whole 1;
	 */
	public static double getFractionPart(double f)
	{
		// f % 1 keeps the sign of f. For example, 2.5 gives 0.5, -2.5 gives -0.5, and 3.97 and
		// -2.97 give 0.
		double mFractionPart = f % 1;
		// The test uses the rounded absolute value, so both 3.96 and -2.96 snap to a fraction of
		// 0.
		if (Math.abs(roundToTwoDecimals(mFractionPart)) >= 0.95)
		{
			mFractionPart = 0;
		}
		return mFractionPart;
	}

	public static double getIntegralPart(double f)
	{

		double mFractionPart = f % 1;

		Log.e("atest",
				"mFractionPart : " + roundToTwoDecimals(mFractionPart) + "");
		if (Math.abs(roundToTwoDecimals(mFractionPart)) >= 0.95)
		{
			// The dropped fraction carries into the integral part: 3.97 gives 4 and -2.97 gives -3.
			mFractionPart -= Math.signum(mFractionPart);
		}
		// Example: 2.5 has fraction 0.5, which is kept, giving 2.0. For -2.5 the fraction is -0.5,
		// giving -2.0.
		return f - mFractionPart;
	}

	private static double roundToTwoDecimals(double d)
	{
		BigDecimal bigDec = new BigDecimal(d);
		// HALF_UP to two places: 0.949 becomes 0.95 and is dropped by the callers, while 0.944
		// becomes 0.94 and is kept.
		bigDec = bigDec.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigDec.doubleValue();
	}
}
