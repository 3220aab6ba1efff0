package com.zalvelio.sportwatch.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvelio.sportwatch.ble.action.IDataAction;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.sportwatch.ble.config.WriteableChannelConfig;
import com.zalvelio.sportwatch.ble.outercallback.OnDeviceConnectListener;
import com.zalvelio.sportwatch.ble.util.BleUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's single link to the thermometer, on Android's Bluetooth LE API (minSdk 18): scanning
 * with {@code BluetoothAdapter.startLeScan}, GATT with {@code BluetoothDevice.connectGatt}, one
 * write channel (the characteristic that {@link WriteableChannelConfig} accepts) written one packet
 * at a time, and replies taken from its notifications and routed by a
 * {@link BluetoothDataParser}.
 *
 * <h3>Threads</h3>
 * All state changes run on the main thread: GATT and scan callbacks (binder threads on a phone)
 * are posted to the main looper, and a public method called from another thread is posted there
 * too. Every listener and request callback is called on the main thread.
 *
 * <h3>Connection reports</h3>
 * {@link #connect} tells its own listener once: {@link #STATUS_CONNECTED} when the channel is ready,
 * or {@link #STATUS_CONNECT_FAILED}. Global listeners ({@link #registerGlobalListener}) hear every
 * connect ({@code 0}), every failed attempt ({@link #STATUS_CONNECT_FAILED}) and every loss of a
 * ready link ({@link #STATUS_CONNECTION_LOST}). A {@link #disconnect()} by the app reports
 * {@link #STATUS_DISCONNECTED} to the global listeners when a ready link went down with it (so the
 * screens show "not connected"; a screen that reconnects on any non-zero status must therefore not
 * call disconnect() while it still wants the device, which is how HomeFragment and PairFragment
 * use it: PairFragment clears the bound address before it disconnects); an attempt still in
 * progress is dropped without a report. {@link #destory()} reports nothing.
 *
 * <h3>Requests and replies</h3>
 * {@link #request} writes an action's 20-byte packet once the writes before it are acknowledged
 * ({@code onCharacteristicWrite}). The action is registered with the parser just before its write
 * ({@code readyWrite()}), so its reply reaches it. A request made while no channel is ready, or
 * whose write is refused or fails, ends in {@code callbackResultFail()}. An action whose packet is all zeros (LowPower) is only
 * registered, not written. Everything registered through a connection is dropped when it goes
 * down (unanswered one-time requests are failed); receivers registered with
 * {@link #registerReceiver} stay across disconnects and reconnects until {@link #destory()}.
 */
public class BLEManager {

	private static final String TAG = "BLEManager";

	/** How long {@link #startSearch} scans before it reports {@link OnBluetoothDeviceSearchListener#ACTION_END}. */
	public static final long SCAN_PERIOD_MS = 10000;
	/** Pause between two scans of {@link #autoConnect}, and after a failed auto connect. */
	public static final long AUTO_CONNECT_RETRY_MS = 3000;

	/** The thermometer advertises under a name starting with this. */
	public static final String BBQ_NAME_PREFIX = "BBQ";

	/** Client characteristic configuration descriptor, written to turn notifications on. */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Connected, write channel ready. */
	public static final int STATUS_CONNECTED = 0;
	/** The connect attempt failed: connect error, discovery failed or no write channel. */
	public static final int STATUS_CONNECT_FAILED = -1;
	/** A ready link went down (device out of range, switched off, ...). */
	public static final int STATUS_CONNECTION_LOST = -2;
	/** The app called {@link #disconnect()} (or connected elsewhere) while the link was ready. */
	public static final int STATUS_DISCONNECTED = -3;

	private static final int STATE_CONNECTING = 1;
	private static final int STATE_DISCOVERING = 2;
	private static final int STATE_ENABLING = 3;
	private static final int STATE_READY = 4;
	private static final int STATE_CLOSED = 5;

	private static BLEManager sInstance;

	/**
	 * Gives the manager its Application (called from MainApplication.onCreate). Calling it again
	 * with the same Application changes nothing. Another Application (a new process, as each
	 * Robolectric test is) replaces the instance with a fresh one: the old one's pending work is
	 * dropped without touching Bluetooth.
	 */
	public static synchronized void initApplication(Application app) {
		if (app == null) {
			return;
		}
		if (sInstance == null) {
			sInstance = new BLEManager(app);
		} else if (sInstance.application == null) {
			sInstance.application = app;
		} else if (sInstance.application != app) {
			sInstance.abandon();
			sInstance = new BLEManager(app);
		}
	}

	/** The manager. Before {@link #initApplication} it has no context: scans and connects fail. */
	public static synchronized BLEManager getInstance() {
		if (sInstance == null) {
			sInstance = new BLEManager(null);
		}
		return sInstance;
	}

	/**
	 * True for the thermometer: a device whose advertised name starts with "BBQ" (case-sensitive),
	 * e.g. "BBQ Thermometer".
	 */
	public static boolean isBBQDevice(BluetoothDeviceSearchResult result) {
		if (result == null) {
			return false;
		}
		String name = result.getName();
		return name != null && name.startsWith(BBQ_NAME_PREFIX);
	}

	private volatile Application application;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothDataParser parser = new BluetoothDataParser();
	private final CopyOnWriteArrayList<OnDeviceConnectListener> globalListeners = new CopyOnWriteArrayList<OnDeviceConnectListener>();

	// ---- state below is only changed on the main thread ----
	private volatile ScanSession search;
	private ScanSession autoScan;
	private Set<String> autoTargets;
	private volatile Link link;
	private volatile boolean channelReady;
	private final ArrayDeque<PendingWrite> queue = new ArrayDeque<PendingWrite>();
	private PendingWrite inFlight;

	private final Runnable pumpTask = new Runnable() {
		@Override
		public void run() {
			pump();
		}
	};

	private final Runnable autoRetryTask = new Runnable() {
		@Override
		public void run() {
			startAutoScan();
		}
	};

	private BLEManager(Application app) {
		this.application = app;
	}

	// ------------------------------------------------------------------ search

	/**
	 * Scans for Bluetooth LE devices for {@link #SCAN_PERIOD_MS}. The listener gets action 1 for each
	 * device found (each address once per scan), action 2 when the period ends, or only action 3
	 * when the scan cannot start (no adapter, adapter off, startLeScan refused). A search already
	 * running is replaced (its listener is not told).
	 */
	public void startSearch(final OnBluetoothDeviceSearchListener listener) {
		onMain(new Runnable() {
			@Override
			public void run() {
				stopScan(search);
				ScanSession s = new ScanSession(listener);
				search = s;
				if (!startScan(s)) {
					search = null;
					if (listener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSearch(OnBluetoothDeviceSearchListener.ACTION_FAILED, null);
							}
						});
					}
				}
			}
		});
	}

	/** Stops the search started by {@link #startSearch}; its listener gets no further report. */
	public void stopSearch() {
		onMain(new Runnable() {
			@Override
			public void run() {
				stopScan(search);
				search = null;
			}
		});
	}

	// ------------------------------------------------------------------ connection

	/**
	 * Connects to the device: GATT connect, service discovery, the write channel's notifications
	 * turned on. The listener (may be null) is told once: 0 when ready, {@link #STATUS_CONNECT_FAILED}
	 * otherwise; the global listeners are told too. Asking for the device already connected reports
	 * 0 to this listener only; asking for the one being connected joins that attempt. Any other
	 * link is closed first (reported as {@link #STATUS_DISCONNECTED} if it was ready).
	 */
	public void connect(final BluetoothDeviceSearchResult result,
			final OnDeviceConnectListener listener) {
		onMain(new Runnable() {
			@Override
			public void run() {
				connectInternal(result, listener);
			}
		});
	}

	/**
	 * Closes the link (or the attempt in progress) and stops {@link #autoConnect}. Unwritten and
	 * unanswered requests fail. Global listeners get {@link #STATUS_DISCONNECTED} if the link was
	 * ready; an attempt in progress is dropped silently.
	 */
	public void disconnect() {
		onMain(new Runnable() {
			@Override
			public void run() {
				cancelAutoConnect();
				Link l = link;
				if (l != null) {
					closeLink(l, STATUS_DISCONNECTED, false, l.state == STATE_READY);
				}
			}
		});
	}

	/** True only while connected with the write channel ready for requests. */
	public boolean isChannelWriteEnable() {
		return channelReady;
	}

	/** Adds a listener told of every connect, failed attempt and loss. No duplicates. */
	public void registerGlobalListener(OnDeviceConnectListener listener) {
		if (listener != null) {
			globalListeners.addIfAbsent(listener);
		}
	}

	public void removeGlobalListener(OnDeviceConnectListener listener) {
		globalListeners.remove(listener);
	}

	/**
	 * Keeps connecting to one of these addresses: scans (each scan {@link #SCAN_PERIOD_MS}, then a
	 * pause of {@link #AUTO_CONNECT_RETRY_MS}), connects to the first one seen, and after a failed
	 * attempt waits and scans again, until a link is ready or the app calls {@link #disconnect()}
	 * or {@link #destory()}. One auto connect at a time: a call while one is pending only replaces
	 * the addresses (it neither restarts the scan nor skips the pause). Already connected to one of
	 * them: nothing happens. Addresses compare case-insensitively.
	 */
	public void autoConnect(List<String> addresses) {
		final Set<String> targets = new HashSet<String>();
		if (addresses != null) {
			for (String a : addresses) {
				if (a != null && a.trim().length() > 0) {
					targets.add(norm(a));
				}
			}
		}
		if (targets.isEmpty()) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				doAutoConnect(targets);
			}
		});
	}

	// ------------------------------------------------------------------ requests

	/**
	 * Sends an action to the thermometer (see the class comment). The callback set on the action is
	 * called with its reply, or with a failure.
	 */
	public void request(final IDataAction<?> action) {
		if (action == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				doRequest(action);
			}
		});
	}

	/**
	 * Registers a receiving action (such as LowPower) for good: it gets every packet with its code,
	 * on this link and every later one, until {@link #destory()}.
	 * Works with or without a connection; nothing is written.
	 */
	public void registerReceiver(IDataAction<?> action) {
		if (action == null) {
			return;
		}
		action.setBluetoothDataParser(parser);
		parser.registerPersistent(action);
	}

	/**
	 * Stops scanning and auto connect, closes the link and drops every listener and receiver
	 * (including those of {@link #registerReceiver}), without reporting anything to listeners.
	 * Unwritten and unanswered requests fail. The manager stays usable: a later screen registers
	 * again.
	 */
	public void destory() {
		onMain(new Runnable() {
			@Override
			public void run() {
				globalListeners.clear();
				stopScan(search);
				search = null;
				cancelAutoConnect();
				Link l = link;
				if (l != null) {
					closeLink(l, STATUS_DISCONNECTED, false, false);
				}
				for (IDataAction<?> a : parser.clearAll()) {
					a.callbackResultFail();
				}
			}
		});
	}

	// ================================================================== internals

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	private void abandon() {
		handler.removeCallbacksAndMessages(null);
		globalListeners.clear();
		parser.clearAll();
		queue.clear();
		inFlight = null;
		search = null;
		autoScan = null;
		autoTargets = null;
		link = null;
		channelReady = false;
	}

	private BluetoothAdapter adapter() {
		BluetoothAdapter adapter = null;
		try {
			Context c = application;
			if (c != null) {
				BluetoothManager m = (BluetoothManager) c
						.getSystemService(Context.BLUETOOTH_SERVICE);
				if (m != null) {
					adapter = m.getAdapter();
				}
			}
			if (adapter == null) {
				adapter = BluetoothAdapter.getDefaultAdapter();
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "no Bluetooth adapter", e);
		}
		return adapter;
	}

	private static String norm(String address) {
		return address == null ? "" : address.trim().toUpperCase(Locale.US);
	}

	// ---- scanning

	/** One startLeScan: its own callback object, its own "seen" set, its own end. */
	private final class ScanSession implements BluetoothAdapter.LeScanCallback {
		/** The search listener, or null for an auto-connect scan. */
		final OnBluetoothDeviceSearchListener listener;
		final Set<String> seen = new HashSet<String>();
		boolean active;
		BluetoothAdapter adapter;
		final Runnable end = new Runnable() {
			@Override
			public void run() {
				onScanPeriodEnd(ScanSession.this);
			}
		};

		ScanSession(OnBluetoothDeviceSearchListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			final byte[] record = scanRecord == null ? null : scanRecord.clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDeviceSeen(ScanSession.this, device, rssi, record);
				}
			});
		}
	}

	private boolean startScan(ScanSession s) {
		BluetoothAdapter adapter = adapter();
		if (adapter == null) {
			Log.w(TAG, "scan: no Bluetooth adapter");
			return false;
		}
		try {
			if (!adapter.isEnabled()) {
				Log.w(TAG, "scan: Bluetooth is off");
				return false;
			}
			if (!adapter.startLeScan(s)) {
				Log.w(TAG, "scan: startLeScan refused");
				return false;
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "scan: startLeScan failed", e);
			return false;
		}
		s.adapter = adapter;
		s.active = true;
		handler.postDelayed(s.end, SCAN_PERIOD_MS);
		return true;
	}

	private void stopScan(ScanSession s) {
		if (s == null) {
			return;
		}
		handler.removeCallbacks(s.end);
		if (s.active) {
			s.active = false;
			try {
				s.adapter.stopLeScan(s);
			} catch (RuntimeException e) {
				Log.w(TAG, "stopLeScan failed", e);
			}
		}
	}

	private void onDeviceSeen(ScanSession s, BluetoothDevice device, int rssi, byte[] record) {
		if (!s.active || device == null) {
			return;
		}
		String address = device.getAddress();
		if (address == null || !s.seen.add(norm(address))) {
			return;
		}
		BluetoothDeviceSearchResult result = BluetoothDeviceSearchResult.fromScan(device, rssi,
				record);
		if (s == autoScan) {
			onAutoCandidate(s, result);
		} else if (s == search && s.listener != null) {
			s.listener.onSearch(OnBluetoothDeviceSearchListener.ACTION_FOUND, result);
		}
	}

	private void onScanPeriodEnd(ScanSession s) {
		stopScan(s);
		if (s == search) {
			search = null;
			if (s.listener != null) {
				s.listener.onSearch(OnBluetoothDeviceSearchListener.ACTION_END, null);
			}
		} else if (s == autoScan) {
			autoScan = null;
			scheduleAutoRetry();
		}
	}

	// ---- auto connect

	private void doAutoConnect(Set<String> targets) {
		Link l = link;
		if (l != null && l.state == STATE_READY && targets.contains(norm(l.address))) {
			return;
		}
		boolean pending = autoTargets != null;
		autoTargets = targets;
		if (pending) {
			// Scanning, connecting or pausing before the next scan: that goes on with the new
			// addresses (a listener calling autoConnect after each failure keeps the pause).
			return;
		}
		startAutoScan();
	}

	private void startAutoScan() {
		if (autoTargets == null || autoScan != null) {
			return;
		}
		Link l = link;
		if (l != null && l.state != STATE_READY) {
			return; // an attempt is in progress; a failure schedules the next try
		}
		ScanSession s = new ScanSession(null);
		if (startScan(s)) {
			autoScan = s;
		} else {
			scheduleAutoRetry();
		}
	}

	private void scheduleAutoRetry() {
		handler.removeCallbacks(autoRetryTask);
		if (autoTargets != null) {
			handler.postDelayed(autoRetryTask, AUTO_CONNECT_RETRY_MS);
		}
	}

	private void onAutoCandidate(ScanSession s, BluetoothDeviceSearchResult result) {
		if (autoTargets == null || !autoTargets.contains(norm(result.getAddress()))) {
			return;
		}
		stopScan(s);
		autoScan = null;
		connectInternal(result, null);
	}

	private void cancelAutoConnect() {
		autoTargets = null;
		stopScan(autoScan);
		autoScan = null;
		handler.removeCallbacks(autoRetryTask);
	}

	// ---- link

	/** One connection attempt and, once ready, the link it became. */
	private final class Link {
		final BluetoothDeviceSearchResult device;
		final String address;
		final List<OnDeviceConnectListener> pending = new ArrayList<OnDeviceConnectListener>();
		final GattCallback callback = new GattCallback(this);
		BluetoothGatt gatt;
		BluetoothGattCharacteristic channel;
		int state = STATE_CONNECTING;

		Link(BluetoothDeviceSearchResult device) {
			this.device = device;
			this.address = device.getAddress();
		}
	}

	private void connectInternal(BluetoothDeviceSearchResult result,
			OnDeviceConnectListener listener) {
		if (result == null || result.getDevice() == null) {
			notifyConnect(listener, STATUS_CONNECT_FAILED, result);
			return;
		}
		Link cur = link;
		if (cur != null && norm(cur.address).equals(norm(result.getAddress()))) {
			if (cur.state == STATE_READY) {
				notifyConnect(listener, STATUS_CONNECTED, cur.device);
			} else if (listener != null && !cur.pending.contains(listener)) {
				cur.pending.add(listener);
			}
			return;
		}
		if (cur != null) {
			closeLink(cur, STATUS_DISCONNECTED, false, cur.state == STATE_READY);
		}
		Link l = new Link(result);
		if (listener != null) {
			l.pending.add(listener);
		}
		link = l;
		BluetoothGatt gatt = null;
		Context context = application;
		try {
			if (context != null) {
				gatt = result.getDevice().connectGatt(context, false, l.callback);
			} else {
				Log.w(TAG, "connect: initApplication was not called");
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "connectGatt failed", e);
		}
		if (gatt == null) {
			closeLink(l, STATUS_CONNECT_FAILED, true, true);
			return;
		}
		if (l.gatt == null) {
			l.gatt = gatt;
		}
	}

	/**
	 * Ends a link: closes its GATT, fails its writes and one-time requests, drops its receivers.
	 * reportPending: tell the attempt's own listeners (only if it never got ready). reportGlobal:
	 * tell the global listeners.
	 */
	private void closeLink(Link l, int status, boolean reportPending, boolean reportGlobal) {
		if (l != link) {
			return;
		}
		boolean wasReady = l.state == STATE_READY;
		link = null;
		channelReady = false;
		l.state = STATE_CLOSED;
		BluetoothGatt gatt = l.gatt;
		if (gatt != null) {
			try {
				gatt.disconnect();
			} catch (RuntimeException e) {
				Log.w(TAG, "gatt.disconnect failed", e);
			}
			try {
				gatt.close();
			} catch (RuntimeException e) {
				Log.w(TAG, "gatt.close failed", e);
			}
		}
		failPendingWrites();
		for (IDataAction<?> a : parser.clearConnectionBound()) {
			a.callbackResultFail();
		}
		List<OnDeviceConnectListener> pending = new ArrayList<OnDeviceConnectListener>(l.pending);
		l.pending.clear();
		if (reportPending && !wasReady) {
			for (OnDeviceConnectListener p : pending) {
				notifyConnect(p, status, l.device);
			}
		}
		if (reportGlobal) {
			notifyGlobals(status, l.device);
		}
		if (autoTargets != null) {
			scheduleAutoRetry();
		}
	}

	private void notifyConnect(final OnDeviceConnectListener listener, final int status,
			final BluetoothDeviceSearchResult device) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConnect(status, device);
			}
		});
	}

	private void notifyGlobals(final int status, final BluetoothDeviceSearchResult device) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (OnDeviceConnectListener l : globalListeners) {
					l.onConnect(status, device);
				}
			}
		});
	}

	/** GATT events of one link, each posted to the main thread and ignored once the link ended. */
	private final class GattCallback extends BluetoothGattCallback {
		private final Link l;

		GattCallback(Link l) {
			this.l = l;
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
				final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onLinkState(l, gatt, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDiscovered(l, gatt, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				final int status) {
			final UUID uuid = descriptor.getUuid();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDescriptorWritten(l, uuid, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (l == link && inFlight != null) {
						finishWrite(status == BluetoothGatt.GATT_SUCCESS);
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			onPacket(characteristic.getValue());
		}

		/** Android 13+ passes the value; the older method is not called then. */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value) {
			onPacket(value);
		}

		private void onPacket(byte[] value) {
			if (value == null) {
				return;
			}
			final byte[] packet = value.clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (l == link) {
						if (parser.parse(packet) == 0) {
							Log.d(TAG, "unclaimed packet " + BleUtils.toHex(packet));
						}
					}
				}
			});
		}
	}

	private void onLinkState(Link l, BluetoothGatt gatt, int status, int newState) {
		if (l != link) {
			return;
		}
		if (l.gatt == null) {
			l.gatt = gatt;
		}
		if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
			if (l.state != STATE_CONNECTING) {
				return;
			}
			l.state = STATE_DISCOVERING;
			boolean ok;
			try {
				ok = l.gatt.discoverServices();
			} catch (RuntimeException e) {
				Log.w(TAG, "discoverServices failed", e);
				ok = false;
			}
			if (!ok) {
				closeLink(l, STATUS_CONNECT_FAILED, true, true);
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED
				|| status != BluetoothGatt.GATT_SUCCESS) {
			Log.i(TAG, "link to " + l.address + " down, status " + status);
			if (l.state == STATE_READY) {
				closeLink(l, STATUS_CONNECTION_LOST, false, true);
			} else {
				closeLink(l, STATUS_CONNECT_FAILED, true, true);
			}
		}
	}

	private void onDiscovered(Link l, BluetoothGatt gatt, int status) {
		if (l != link || l.state != STATE_DISCOVERING) {
			return;
		}
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.w(TAG, "service discovery failed, status " + status);
			closeLink(l, STATUS_CONNECT_FAILED, true, true);
			return;
		}
		BluetoothGattCharacteristic channel = findWriteChannel(l.gatt.getServices());
		if (channel == null) {
			Log.w(TAG, l.address + " has no write channel");
			closeLink(l, STATUS_CONNECT_FAILED, true, true);
			return;
		}
		l.channel = channel;
		boolean ok;
		try {
			ok = l.gatt.setCharacteristicNotification(channel, true);
		} catch (RuntimeException e) {
			Log.w(TAG, "setCharacteristicNotification failed", e);
			ok = false;
		}
		if (!ok) {
			closeLink(l, STATUS_CONNECT_FAILED, true, true);
			return;
		}
		BluetoothGattDescriptor ccc = channel.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (ccc == null) {
			onChannelReady(l);
			return;
		}
		l.state = STATE_ENABLING;
		try {
			ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			ok = l.gatt.writeDescriptor(ccc);
		} catch (RuntimeException e) {
			Log.w(TAG, "writeDescriptor failed", e);
			ok = false;
		}
		if (!ok) {
			closeLink(l, STATUS_CONNECT_FAILED, true, true);
		}
	}

	/** The first characteristic that WriteableChannelConfig accepts, in a service it accepts. */
	private static BluetoothGattCharacteristic findWriteChannel(List<BluetoothGattService> services) {
		for (BluetoothGattService service : services) {
			if (!WriteableChannelConfig.isEzonChannel(service.getUuid().toString())) {
				continue;
			}
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				if (WriteableChannelConfig.isEzonChannel(c.getUuid().toString())) {
					return c;
				}
			}
		}
		return null;
	}

	private void onDescriptorWritten(Link l, UUID uuid, int status) {
		if (l != link || l.state != STATE_ENABLING || !CLIENT_CHARACTERISTIC_CONFIG.equals(uuid)) {
			return;
		}
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.w(TAG, "enabling notifications failed, status " + status);
			closeLink(l, STATUS_CONNECT_FAILED, true, true);
			return;
		}
		onChannelReady(l);
	}

	private void onChannelReady(Link l) {
		l.state = STATE_READY;
		channelReady = true;
		Log.i(TAG, "connected to " + l.address + ", channel " + l.channel.getUuid());
		cancelAutoConnect();
		List<OnDeviceConnectListener> pending = new ArrayList<OnDeviceConnectListener>(l.pending);
		l.pending.clear();
		for (OnDeviceConnectListener p : pending) {
			notifyConnect(p, STATUS_CONNECTED, l.device);
		}
		notifyGlobals(STATUS_CONNECTED, l.device);
		pump();
	}

	// ---- writes

	private static final class PendingWrite {
		final IDataAction<?> action;
		final byte[] body;

		PendingWrite(IDataAction<?> action, byte[] body) {
			this.action = action;
			this.body = body;
		}
	}

	private void doRequest(IDataAction<?> action) {
		action.setBluetoothDataParser(parser);
		if (!channelReady) {
			Log.w(TAG, "no channel for " + action);
			action.callbackResultFail();
			return;
		}
		byte[] body = action.onBodyData();
		if (BleUtils.isAllZero(body)) {
			action.readyWrite(); // receive-only: nothing to write
			return;
		}
		queue.add(new PendingWrite(action, body));
		pump();
	}

	private void pump() {
		Link l = link;
		if (inFlight != null || l == null || l.state != STATE_READY || queue.isEmpty()) {
			return;
		}
		PendingWrite w = queue.poll();
		inFlight = w;
		w.action.readyWrite();
		boolean ok;
		try {
			l.channel.setValue(w.body);
			l.channel.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			ok = l.gatt.writeCharacteristic(l.channel);
		} catch (RuntimeException e) {
			Log.w(TAG, "writeCharacteristic failed", e);
			ok = false;
		}
		if (!ok) {
			Log.w(TAG, "write of " + w.action + " refused");
			finishWrite(false);
		}
	}

	private void finishWrite(boolean ok) {
		PendingWrite w = inFlight;
		inFlight = null;
		if (w == null) {
			return;
		}
		if (!ok) {
			parser.unregister(w.action);
			w.action.callbackResultFail();
		}
		handler.post(pumpTask);
	}

	private void failPendingWrites() {
		PendingWrite w = inFlight;
		inFlight = null;
		if (w != null) {
			parser.unregister(w.action);
			w.action.callbackResultFail();
		}
		while (!queue.isEmpty()) {
			queue.poll().action.callbackResultFail();
		}
	}
}
