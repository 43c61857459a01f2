/*
 * Static helpers over the default Bluetooth adapter and its devices. Each adapter helper returns
 * false when there is no adapter. The bonding helpers call BluetoothDevice methods by name through
 * reflection and return false on any exception. backupEnabled and restoreEnabled share the static
 * enabled flag, so backupEnabled must run first for a restore to put the adapter back as it was.
 */
package com.symevan.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;

public final class BTUtils 
{
	private static final String TAG = "BTUtils";
	
	/**
	 * Holds the adapter on/off state captured by backupEnabled; it starts false, so a restore with
	 * no backup before it turns a running adapter off.
	 */
	private static boolean enabled = false;
	
	public static void backupEnabled() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			enabled = ba.isEnabled();
		} else {
			enabled = false;
		}
	}
	
	public static void restoreEnabled() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) 
		{
			if (enabled && !ba.isEnabled()) {
				ba.enable();
			} 
			else if (!enabled && ba.isEnabled()) {
				ba.disable();
			}
		}
	}
	
	public static boolean enable() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// A false result only means nothing was done, which includes the adapter already being on,
		// so it does not signal that Bluetooth is off.
		if (ba == null || ba.isEnabled()) {
			return false;
		} else {
			return ba.enable();
		}
	}
	
	public static boolean disable() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null || !ba.isEnabled()) {
			return false;
		} else {
			return ba.disable();
		}
	}
	
	public static boolean isEnable() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null) {
			return false;
		}
		return ba.isEnabled();
	}
	
	public static boolean startDiscovery() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null) {
			return false;
		} else {
			return ba.startDiscovery();
		}
	}
	
	public static boolean cancelDiscovery() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null) {
			return false;
		} else {
			return ba.cancelDiscovery();
		}
	}
	
	public static boolean isDiscovering() 
	{
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null) {
			return false;
		} else {
			return ba.isDiscovering();
		}
	}
	
	public static BluetoothDevice pair(String address, String pin)
	{
		// checkBluetoothAddress checks only the format, six colon-separated uppercase hex pairs; a
		// malformed string returns null before the adapter is touched.
		if (!BluetoothAdapter.checkBluetoothAddress(address)) 
		{
			Log.d(TAG, "Bluetooth address is invalid!");
			return null;
		}
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		if (pair(device, pin)) {
			return device;
		} else {
			return null;
		}
	}
	
	public static boolean pair(BluetoothDevice device, String pin) 
	{
    	// Only an unbonded device is paired; one that is already bonded or still bonding returns
    	// true untouched.
    	if (device.getBondState() == BluetoothDevice.BOND_NONE) 
    	{
    		try 
			{
    			Log.d(TAG, "Try to bond");
    			// The PIN is set before the bond is started, and if setPin fails, createBond is
    			// not attempted.
    			if (!setPin(device, pin) || !createBond(device)) {
	    			return false;
	    		}
			} catch (Exception e) {
				Log.e(TAG, "Pair failed!", e);
				return false;
			}
		}
    	return true;
	}
	
	public static boolean createBond(BluetoothDevice device) 
	{
		try 
    	{
			Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
			// invoke returns an Object that is cast to Boolean; a missing method, an access error
			// or an exception thrown by the call all land in the catch and give false.
			return (Boolean) createBondMethod.invoke(device);
		} catch (Exception e) {
			Log.e(TAG, "CreateBond failed!", e);
			return false;
		}
	}
	
	public static boolean removeBond(BluetoothDevice device) 
	{
		try 
    	{
			Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
			return (Boolean) removeBondMethod.invoke(device);
		} catch (Exception e) {
			Log.e(TAG, "RemoveBond failed!", e);
			return false;
		}
	}
	
	public static boolean setPin(BluetoothDevice device, String pin) 
	{
		try 
		{
			Method setPinMethod = BluetoothDevice.class.getMethod("setPin", byte[].class);
			// getBytes uses the platform default charset; a null pin throws inside the try, so the
			// result is false.
			return (Boolean) setPinMethod.invoke(device, pin.getBytes());
		} catch (Exception e) {
			Log.e(TAG, "SetPin failed!", e);
			return false;
		}
	}
	
	public static boolean cancelPairingUserInput(BluetoothDevice device) 
	{
		try 
		{
			Method cancelPairingUserInputMethod = BluetoothDevice.class.getMethod("cancelPairingUserInput");
			return (Boolean) cancelPairingUserInputMethod.invoke(device);
		} catch (Exception e) {
			Log.e(TAG, "CancelPairingUserInput failed!", e);
			return false;
		}
	}
	
	public static boolean cancelBondProcess(BluetoothDevice device) 
	{
		try 
		{
			Method cancelBondProcessMethod = BluetoothDevice.class.getMethod("cancelBondProcess");
			return (Boolean) cancelBondProcessMethod.invoke(device);
		} catch (Exception e) {
			Log.e(TAG, "CancelBondProcess failed!", e);
			return false;
		}
	}

}
