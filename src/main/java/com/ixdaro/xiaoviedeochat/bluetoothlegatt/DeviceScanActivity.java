/*
 * Lists nearby Bluetooth LE devices by name and address. onCreate closes the page when the system
 * has no Bluetooth adapter. onResume asks the user to turn Bluetooth on and closes the page on
 * refusal; otherwise it starts a scan. scanLeDevice is the one place where scans start and stop:
 * it arms a delayed stop on the main-thread handler and keeps the scanning flag that the menu
 * reflects, while each scan result adds its device to the list once. Pausing stops the scan and
 * empties the list.
 */
package com.ixdaro.xiaoviedeochat.bluetoothlegatt;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaro.xiaoviedeochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙 BLE 设备扫描：扫描一段时间（或到页面暂停为止），列出发现的设备名称和地址。
 */
public class DeviceScanActivity extends ListActivity {

	/**
	 * Request code matched in onActivityResult to tell the answer of the enable-Bluetooth dialog
	 * apart from other results.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/** 扫描时长 */
	private static final long SCAN_PERIOD = 10000;

	private BluetoothAdapter bluetoothAdapter;
	private boolean scanning;
	/**
	 * Main-looper handler, so the delayed stop runs on the UI thread together with the menu
	 * updates.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DeviceAdapter deviceAdapter = new DeviceAdapter();

	private final Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
		}
	};

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Called for each advertisement; addDevice filters out repeat results for the same
			// device.
			deviceAdapter.addDevice(result.getDevice());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_devices);
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = manager == null ? null : manager.getAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setListAdapter(deviceAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate may already have called finish because there is no adapter; returning here
		// avoids using the null adapter.
		if (isFinishing()) {
			return;
		}
		if (!bluetoothAdapter.isEnabled()) {
			// Scanning waits for the user's answer; after the dialog onResume runs again and scans
			// if Bluetooth is now on.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
			return;
		}
		scanLeDevice(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a refusal closes the page; on approval onResume starts the scan.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The adapter is null when onCreate ended early, so there is nothing to stop.
		if (bluetoothAdapter != null) {
			scanLeDevice(false);
			deviceAdapter.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The menu shows Scan when idle and Stop while scanning; scanLeDevice invalidates the menu
		// so this is rebuilt.
		menu.findItem(R.id.menu_scan).setVisible(!scanning);
		menu.findItem(R.id.menu_stop).setVisible(scanning);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_scan:
			// A scan started by hand clears the old results first.
			deviceAdapter.clear();
			scanLeDevice(true);
			break;
		case R.id.menu_stop:
			scanLeDevice(false);
			break;
		}
		return true;
	}

	private void scanLeDevice(boolean enable) {
		BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
		// With Bluetooth off or no LE support there is no scanner; the start is refused with a
		// message and the state is left unchanged.
		if (enable && scanner == null) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			return;
		}
		// Removing any pending stop first means a restart gets a full 10000 ms instead of ending
		// at the earlier deadline.
		handler.removeCallbacks(stopScan);
		if (enable) {
			handler.postDelayed(stopScan, SCAN_PERIOD);
			scanning = true;
			scanner.startScan(scanCallback);
		} else if (scanning) {
			scanning = false;
			if (scanner != null) {
				scanner.stopScan(scanCallback);
			}
		}
		invalidateOptionsMenu();
	}

	private class DeviceAdapter extends BaseAdapter {
		private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

		void addDevice(BluetoothDevice device) {
			// Checked with equals, so each device appears only once in the list.
			if (!devices.contains(device)) {
				devices.add(device);
				notifyDataSetChanged();
			}
		}

		void clear() {
			devices.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public BluetoothDevice getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so they shift whenever the list is cleared.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_device, parent, false);
			}
			BluetoothDevice device = getItem(position);
			// Devices without a name show the unknown-device label.
			String name = device.getName();
			((TextView) convertView.findViewById(R.id.device_name))
					.setText(TextUtils.isEmpty(name) ? getString(R.string.unknown_device) : name);
			((TextView) convertView.findViewById(R.id.device_address)).setText(device.getAddress());
			return convertView;
		}
	}
}
