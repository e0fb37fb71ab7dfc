/*
 * Callbacks that RPTReceiver invokes, one for each action it handles.
 */
package com.quarolio.rpt.utils;

public interface RPTReceiver$RPTListener
{
	public void getWeatherUpdate();

	public void bleDisconnected();

	public void batteryDialogUpdate();

	public void bluetoothNotAvilable();

	public void connectBLEDevice(boolean isNewDevice, String devcieName);
}
