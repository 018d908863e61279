/*
 * Reads hardware and platform identifiers through Android system services, using the Context given
 * at construction. getMacId, getImeiNumber and getAndroidId each query one source, with the last
 * two replacing listed placeholder values by null, and getAvailableDeviceNetworks gathers those
 * three into a map keyed by DeviceNetworks; the Bluetooth address is read separately and is not
 * part of that map.
 */
package com.dalsavia.games.social.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalsavia.games.social.DeviceNetworks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DeviceId {
	
	private Context context = null;
	/**
	 * Android IDs matching these entries, compared in lower case, are reported as null by
	 * getAndroidId.
	 */
	private String[] exceptionalAndroidIds = {"9774d56d682e549c", "0123456789abcdef"};
	private String[] exceptionalImeiNumbers = {"000000000000000"};
	private static final String TAG = "DEVICEID";
	
	public DeviceId(Context context) {
		this.context=context;
	}
	
	public String getMacId() {
		WifiManager wimanager=(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		return wimanager.getConnectionInfo().getMacAddress();
	}	
	
	public String getBluetoothUID() {
		// null on a device without Bluetooth
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter == null ? null : adapter.getAddress();
	}
	
	public String getImeiNumber() {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = manager.getDeviceId(); 
		//Returns null when the IMEI number is not available.
		if (Arrays.asList(exceptionalImeiNumbers).contains(imei)) {
			imei = null;
		}
		return imei;
	}
	
	public String getAndroidId() {
		String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		// The null check guards toLowerCase; lowercasing lets upper-case forms of the listed
		// values match too.
		if (androidId != null && Arrays.asList(exceptionalAndroidIds).contains(androidId.toLowerCase())) {
			androidId = null;
		}
		return androidId;
	}
	
	public Map<DeviceNetworks,String> getAvailableDeviceNetworks() {
		Map<DeviceNetworks, String> map = new HashMap<DeviceNetworks, String>();
		map.put(DeviceNetworks.MAC, null);
		map.put(DeviceNetworks.IMEI, null);
		map.put(DeviceNetworks.ANDROID, null);		
		String macId = getMacId();
		String imeiId = getImeiNumber();
		String androidId = getAndroidId();
		
		// All three keys are present in the returned map even when a lookup returned null.
		map.put(DeviceNetworks.MAC, macId);		
		map.put(DeviceNetworks.IMEI, imeiId);		
		map.put(DeviceNetworks.ANDROID, androidId);
		Log.d(TAG, "Available devicde ids are "+ map.toString());
		return map;
	}
}
