/*
 * Drives discovery, bonding and connection to a card reader over classic Bluetooth by reacting to
 * system broadcasts. registerReceiver saves the adapter state, turns the adapter on and subscribes
 * to the discovery, device-found, pairing-request and disconnect actions; unregisterReceiver
 * undoes both. A found device that the subclass accepts through isReader is bonded if needed and
 * then handed to startedConnect. The hand-off happens at once, or, when a PIN is needed, only
 * after the pairing request has been answered with pwd.
 */
package com.symevan.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public abstract class BTReceiver extends BroadcastReceiver 
{
	private final static String TAG = "BTReceiver";
	
	private String pwd;
	
	private Context context;
	
	/**
	 * When true, a new bond waits for ACTION_PAIRING_REQUEST before connecting, instead of
	 * connecting right after createBond returns.
	 */
	private boolean needsPin;
	
	public BTReceiver(Context context) {
		this.context = context;
		this.pwd = null;
		this.needsPin = false;
	}
	
	public BTReceiver(Context context, String pwd) 
	{
		this.context = context;
		this.pwd = pwd;
		this.needsPin = true;
	}
	
	public void registerReceiver() 
	{
		// The state is saved before enabling so that restoreEnabled can put the adapter back as it
		// was, for example off again if it started off.
		BTUtils.backupEnabled();
		BTUtils.enable();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		context.registerReceiver(this, filter);
	}
	
	public void unregisterReceiver() 
	{
		try 
		{
			// Unregistering a receiver that is not registered throws; the catch keeps that from
			// escaping, but the saved adapter state is then not restored.
			context.unregisterReceiver(this);
			BTUtils.restoreEnabled();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
	}
	
	public void setNeedsPin(boolean needsPin) {
		this.needsPin = needsPin;
	}
	
	public boolean isNeedsPin() {
		return needsPin;
	}
	
	public void start() {
		BTUtils.startDiscovery();
	}
	
	public void stopDiscovery() {
		BTUtils.cancelDiscovery();
	}
	
	public void bondDevice(BluetoothDevice device) 
	{
		// A device that is still bonding matches neither branch, so nothing happens for it.
		if (device.getBondState() == BluetoothDevice.BOND_NONE) 
		{
			boolean state = BTUtils.createBond(device);
			if (!state) {
				Log.d(TAG, "CreateBond failed!");
			} else {
				Log.d(TAG, "CreateBond: " + device.getName() + " " + state);
				if (needsPin) return;
				startedConnect(device);
			}
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) 
		{
			startedConnect(device);
		}
	}
	
    @Override
	public void onReceive(Context context, Intent intent) 
	{
    	String action = intent.getAction();
    	if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) 
    	{
    		BluetoothDevice device = intent.getParcelableExtra(
    				BluetoothDevice.EXTRA_DEVICE);
			Log.d(TAG, "Bluetooth device: " + device.getName() + " state: " + device.getBondState());			
			
			if (isReader(device)) 
			{
				if (device.getBondState() == BluetoothDevice.BOND_NONE) 
				{
					boolean state = BTUtils.createBond(device);
					if (!state) {
						Log.d(TAG, "CreateBond failed!");
						return;
					}
					
					Log.d(TAG, "CreateBond: " + device.getName() + " " + state);
					// With a PIN, the connect happens later, in the pairing-request branch.
					if (needsPin) return;
				} 
				else if (device.getBondState() != BluetoothDevice.BOND_BONDED) 
    			{
					return;
    			}
				
				// Discovery is stopped before connecting because a running scan competes with the
				// connection.
				BTUtils.cancelDiscovery();
				startedConnect(device);
			}
    	} 
    	else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equalsIgnoreCase(action)) 
    	{
    		BluetoothDevice device = intent.getParcelableExtra(
    				BluetoothDevice.EXTRA_DEVICE);
    		// Answers the pairing prompt with pwd; with a null pwd, setPin returns false and no
    		// connect follows.
    		boolean state = BTUtils.setPin(device, pwd);
    		if (!state) {
				Log.d(TAG, "Bond failed!");
				return;
			}
    		Log.d(TAG, "Bonded: " + device.getName());
    		
    		BTUtils.cancelDiscovery();
    		startedConnect(device);
    	} 
    	else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equalsIgnoreCase(action)) 
    	{
    		Log.d(TAG, "Started Discovery");
    		startedDiscovery();
    	} 
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action)) 
		{
			Log.d(TAG, "Finished Discovery");
			finishedDiscovery();
		}
    	else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action))
    	{
    		Log.d(TAG, "Bluetooth deivce is disconnected");
    		disConnect();
    	}
	}
	
	public abstract boolean isReader(BluetoothDevice device);
	
	public abstract void startedConnect(BluetoothDevice device);
	
	public abstract void disConnect();
	
	public abstract void startedDiscovery();
	
	public abstract void finishedDiscovery();

}
