/*
 * Stand-in for the BBQ Bluetooth LE grill thermometer (the physical probe the app pairs with).
 * The device is not part of this project and is not rebuilt: this class plays it for the
 * launcher and the tests, on Robolectric's Bluetooth shadows. The app reaches it only through
 * Android's Bluetooth API (startLeScan, connectGatt, discoverServices, writeDescriptor,
 * writeCharacteristic, notifications); the app's code knows nothing of it.
 *
 * Compiled on the test class path only (stubs/host), never into the app.
 */
package com.evsavo.host;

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
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * A BBQ thermometer in (or out of) Bluetooth range.
 *
 * <p><b>Radio.</b> While in range and not connected it advertises under its name: every
 * {@link #ADVERTISING_POLL_MS} it looks at the LE scans running on the default adapter
 * ({@code ShadowBluetoothAdapter.getLeScanCallbacks()}) and delivers {@code onLeScan(device, rssi,
 * scanRecord)} to each scan it has not served yet, and to all of them every
 * {@link #ADVERTISING_INTERVAL_MS}. The scan record carries the flags, the complete local name and
 * the 16-bit service uuid 0xFFB0.
 *
 * <p><b>GATT.</b> It hooks {@code connectGatt} on its BluetoothDevice (Robolectric's
 * BluetoothGattConnectionInterceptor), gives each new BluetoothGatt the service
 * {@link #SERVICE_UUID} with the write-and-notify characteristic {@link #CHARACTERISTIC_UUID}
 * (with the 0x2902 descriptor), and sits between Robolectric's ShadowBluetoothGatt and the app's
 * BluetoothGattCallback, so it sees the app's descriptor and characteristic writes. Every callback
 * reaches the app asynchronously (posted to the main looper), as on a phone, and none after the
 * app closed that BluetoothGatt. In range, the connection comes up {@link #CONNECT_DELAY_MS} after
 * connectGatt; out of range the attempt ends after {@link #CONNECT_GIVE_UP_MS} with status 133 and
 * STATE_DISCONNECTED (unless it comes into range before). One connection at a time.
 *
 * <p><b>Protocol</b> (packets of 20 bytes, padded with zeros; replies by notification,
 * {@link #REPLY_DELAY_MS} after the write, only once the app enabled notifications):
 * <ul>
 * <li>twenty 'h' → "ENONOK"</li>
 * <li>"UNIT" + unit letter (byte 4) + '-' + value (bytes 6-7, little-endian, signed) → stores
 * both, "UNITOK"</li>
 * <li>"ALSET-" + value (bytes 6-7) → stores the value, "ALSETOK"</li>
 * <li>"SEND" → a reading now, then one every {@link #READING_PERIOD_MS} until the link ends:
 * "OK", 'Z' (not negative) or 'N', three digits of the absolute value, "000", the unit letter
 * (e.g. "OKZ025000C"); the value is the probe temperature at that moment, in the current unit
 * (°F = round(°C * 9 / 5) + 32)</li>
 * <li>"RID-" → "GORID" + the four-character id</li>
 * <li>{@link #reportLowPower()} → "SENDLO"</li>
 * </ul>
 *
 * <p>All of it runs on the main looper: a test advances it with
 * {@code ShadowLooper.idleMainLooper(...)} / {@code shadowOf(getMainLooper()).idleFor(...)}. While in
 * range it keeps a task scheduled (advertising), and while readings run another: use idleFor, not
 * {@code runToEndOfTasks()}.
 *
 * <pre>
 * Thermometer t = Thermometer.putInRange(context);     // adapter on, advertising
 * t.setProbeTemperature(63);                           // °C
 * t.reportLowPower();                                  // "SENDLO" to the connected app
 * t.dropLink();                                        // app gets STATE_DISCONNECTED (status 8)
 * t.goOutOfRange(); t.comeInRange();
 * </pre>
 */
public final class Thermometer {

	public static final String DEFAULT_NAME = "BBQ Thermometer";
	public static final String DEFAULT_ADDRESS = "A4:C1:38:00:00:01";
	public static final String DEFAULT_RID = "A001";

	public static final UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID
			.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
	public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** How often it checks for new scans to serve. */
	public static final long ADVERTISING_POLL_MS = 200;
	/** Every scan running gets an advertisement this often. */
	public static final long ADVERTISING_INTERVAL_MS = 1000;
	/** connectGatt to connected, in range. */
	public static final long CONNECT_DELAY_MS = 100;
	/** connectGatt out of range fails after this (status 133). */
	public static final long CONNECT_GIVE_UP_MS = 3000;
	/** Write to reply. */
	public static final long REPLY_DELAY_MS = 50;
	/** Period of the readings after "SEND". */
	public static final long READING_PERIOD_MS = 1000;

	/** Status of the app's STATE_DISCONNECTED on a lost link (GATT_CONN_TIMEOUT). */
	public static final int STATUS_LINK_LOST = 8;
	/** Status of a failed connect attempt (GATT_ERROR). */
	public static final int STATUS_CONNECT_ERROR = 133;

	private static final int PACKET_LENGTH = 20;
	private static final int GATT_FAILURE = BluetoothGatt.GATT_FAILURE;

	private final Context context;
	private final String name;
	private final String address;
	private final BluetoothDevice device;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean inRange;
	private double probeCelsius = 25;
	private char unit = 'C';
	private int alertValue;
	private final String rid = DEFAULT_RID;
	private final int rssi = -60;
	private int connectionCount;
	private final List<String> received = new ArrayList<String>();

	/** The connection up now, or null. */
	private Link link;
	/** The link whose readings run, or null. */
	private Link readingLink;
	private Set<BluetoothAdapter.LeScanCallback> served = new HashSet<BluetoothAdapter.LeScanCallback>();
	private long lastFullAdvertisement;
	private boolean advertisingScheduled;

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			advertisingScheduled = false;
			advertiseOnce();
			scheduleAdvertising();
		}
	};

	private final Runnable reading = new Runnable() {
		@Override
		public void run() {
			Link l = activeLink();
			if (l == null || l != readingLink) {
				readingLink = null;
				return;
			}
			notifyApp(l, currentReading());
			handler.postDelayed(this, READING_PERIOD_MS);
		}
	};

	/** A thermometer with the default name and address, out of range. */
	public Thermometer(Context context) {
		this(context, DEFAULT_NAME, DEFAULT_ADDRESS);
	}

	/** A thermometer out of range; name should start with "BBQ" for the app to take it. */
	public Thermometer(Context context, String name, String address) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		this.name = name;
		this.address = address.toUpperCase(Locale.US);
		this.device = adapter(this.context).getRemoteDevice(this.address);
		ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
		shadowDevice.setName(name);
		shadowDevice.setGattConnectionInterceptor(
				new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
					@Override
					public void onNewGattConnection(BluetoothGatt gatt) {
						onConnectGatt(gatt);
					}
				});
	}

	/** Turns the phone's Bluetooth on and puts a default thermometer in range. */
	public static Thermometer putInRange(Context context) {
		setBluetoothEnabled(context, true);
		Thermometer t = new Thermometer(context);
		t.comeInRange();
		return t;
	}

	/** Turns the phone's (default) Bluetooth adapter on or off. */
	private static void setBluetoothEnabled(Context context, boolean enabled) {
		ShadowBluetoothAdapter shadow = Shadow.extract(adapter(context));
		shadow.setEnabled(enabled);
	}

	private static BluetoothAdapter adapter(Context context) {
		BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter a = m != null ? m.getAdapter() : null;
		return a != null ? a : BluetoothAdapter.getDefaultAdapter();
	}

	// ------------------------------------------------------------------ controls

	/** Starts advertising; a pending connect attempt goes through. */
	public void comeInRange() {
		inRange = true;
		served = new HashSet<BluetoothAdapter.LeScanCallback>();
		lastFullAdvertisement = 0;
		scheduleAdvertisingNow();
	}

	/** Stops advertising; a connection is lost (the app gets STATE_DISCONNECTED, status 8). */
	public void goOutOfRange() {
		inRange = false;
		handler.removeCallbacks(advertise);
		advertisingScheduled = false;
		dropLink();
	}

	/**
	 * Drops the connection as a link loss would: readings stop, further writes are refused and the
	 * app's callback gets onConnectionStateChange(status 8, STATE_DISCONNECTED). The thermometer
	 * stays in range and advertises again. Returns false when there was no connection.
	 */
	public boolean dropLink() {
		Link l = activeLink();
		if (l == null) {
			return false;
		}
		l.goDown();
		l.deliverConnectionState(STATUS_LINK_LOST, BluetoothProfile.STATE_DISCONNECTED);
		if (inRange) {
			scheduleAdvertisingNow();
		}
		return true;
	}

	/** True while a GATT connection is up (connected and not closed or dropped). */
	public boolean isConnected() {
		return activeLink() != null;
	}

	/** True while connected with notifications enabled by the app (CCC descriptor written). */
	public boolean isNotifying() {
		Link l = activeLink();
		return l != null && l.notifying;
	}

	/** Sets the probe temperature in °C; the next reading reports it. */
	public void setProbeTemperature(double celsius) {
		this.probeCelsius = celsius;
	}

	/** Sends "SENDLO" to the connected app (a moment later). Returns false when not connected. */
	public boolean reportLowPower() {
		final Link l = activeLink();
		if (l == null) {
			return false;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyApp(l, "SENDLO");
			}
		}, REPLY_DELAY_MS);
		return true;
	}

	/** 'C' or 'F', as last set by a UNIT packet ('C' at start). */
	public char getUnit() {
		return unit;
	}

	/** The value of the last UNIT or ALSET packet (bytes 6-7, little-endian, signed); 0 at start. */
	public int getAlertValue() {
		return alertValue;
	}

	/**
	 * Every packet the app wrote, oldest first, each as its 20 bytes one char per byte
	 * (ISO-8859-1; zero bytes are '\0'), e.g. startsWith("SEND").
	 */
	public List<String> getReceivedPackets() {
		return Collections.unmodifiableList(new ArrayList<String>(received));
	}

	public void clearReceivedPackets() {
		received.clear();
	}

	/** How many GATT connections it has accepted. */
	public int getConnectionCount() {
		return connectionCount;
	}

	/** The reading it would send now, e.g. "OKZ025000C". */
	private String currentReading() {
		long value = unit == 'F' ? Math.round(probeCelsius * 9 / 5) + 32 : Math.round(probeCelsius);
		long abs = Math.min(999, Math.abs(value));
		return String.format(Locale.US, "OK%c%03d000%c", value < 0 ? 'N' : 'Z', abs, unit);
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	// ------------------------------------------------------------------ advertising

	private void scheduleAdvertisingNow() {
		handler.removeCallbacks(advertise);
		advertisingScheduled = false;
		handler.post(advertise);
		advertisingScheduled = true;
	}

	private void scheduleAdvertising() {
		if (inRange && !advertisingScheduled) {
			handler.postDelayed(advertise, ADVERTISING_POLL_MS);
			advertisingScheduled = true;
		}
	}

	private void advertiseOnce() {
		if (!inRange) {
			return;
		}
		if (activeLink() != null) {
			served = new HashSet<BluetoothAdapter.LeScanCallback>();
			return; // a connected thermometer does not advertise
		}
		ShadowBluetoothAdapter shadow = Shadow.extract(adapter(context));
		Set<BluetoothAdapter.LeScanCallback> now = new HashSet<BluetoothAdapter.LeScanCallback>(
				shadow.getLeScanCallbacks());
		long t = SystemClock.uptimeMillis();
		boolean full = t - lastFullAdvertisement >= ADVERTISING_INTERVAL_MS;
		if (full) {
			lastFullAdvertisement = t;
		}
		for (BluetoothAdapter.LeScanCallback cb : now) {
			if (full || !served.contains(cb)) {
				cb.onLeScan(device, rssi, scanRecord());
			}
		}
		served = now;
	}

	private byte[] scanRecord() {
		byte[] n = latin1(name);
		byte[] r = new byte[3 + 2 + n.length + 4];
		int i = 0;
		r[i++] = 2; // flags
		r[i++] = 0x01;
		r[i++] = 0x06;
		r[i++] = (byte) (n.length + 1); // complete local name
		r[i++] = 0x09;
		System.arraycopy(n, 0, r, i, n.length);
		i += n.length;
		r[i++] = 3; // complete list of 16-bit service uuids: 0xFFB0
		r[i++] = 0x03;
		r[i++] = (byte) 0xB0;
		r[i] = (byte) 0xFF;
		return r;
	}

	// ------------------------------------------------------------------ GATT

	/** Called inside the app's connectGatt, for the BluetoothGatt it is about to get. */
	private void onConnectGatt(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		Link l = new Link(gatt, shadow, shadow.getGattCallback());
		shadow.setGattCallback(l);
		shadow.addDiscoverableService(l.service);
		shadow.allowCharacteristicNotification(l.characteristic);
		shadow.setWriteCharacteristicResult(GATT_FAILURE); // until connected
		l.scheduleAttempt(SystemClock.uptimeMillis() + CONNECT_GIVE_UP_MS,
				inRange ? CONNECT_DELAY_MS : CONNECT_GIVE_UP_MS);
	}

	/** The link up now, or null; notices a link the app has closed. */
	private Link activeLink() {
		Link l = link;
		if (l != null && (!l.up || l.shadow.isClosed())) {
			l.goDown();
			l = null;
		}
		return l;
	}

	private void onPacket(Link l, byte[] packet) {
		String s = latin1(packet);
		received.add(s);
		if (isAllH(packet)) {
			reply(l, "ENONOK");
		} else if (s.startsWith("UNIT")) {
			if (packet.length > 4 && (packet[4] == 'C' || packet[4] == 'F')) {
				unit = (char) packet[4];
			}
			if (packet.length >= 8) {
				alertValue = value16(packet);
			}
			reply(l, "UNITOK");
		} else if (s.startsWith("ALSET")) {
			if (packet.length >= 8) {
				alertValue = value16(packet);
			}
			reply(l, "ALSETOK");
		} else if (s.startsWith("SEND")) {
			readingLink = l;
			handler.removeCallbacks(reading);
			handler.postDelayed(reading, REPLY_DELAY_MS);
		} else if (s.startsWith("RID-")) {
			reply(l, "GORID" + rid);
		}
	}

	private void reply(final Link l, final String text) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyApp(l, text);
			}
		}, REPLY_DELAY_MS);
	}

	/** A notification of the characteristic, as the stack delivers it, if the link is up. */
	private void notifyApp(Link l, String text) {
		if (activeLink() != l || l == null || !l.notifying) {
			return;
		}
		byte[] value = Arrays.copyOf(latin1(text), PACKET_LENGTH);
		l.characteristic.setValue(value);
		l.app.onCharacteristicChanged(l.gatt, l.characteristic, value.clone());
	}

	private static int value16(byte[] p) {
		return (short) ((p[6] & 0xff) | ((p[7] & 0xff) << 8));
	}

	private static boolean isAllH(byte[] p) {
		if (p.length == 0) {
			return false;
		}
		for (byte b : p) {
			if (b != 'h') {
				return false;
			}
		}
		return true;
	}

	private static String latin1(byte[] b) {
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			c[i] = (char) (b[i] & 0xff);
		}
		return new String(c);
	}

	private static byte[] latin1(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}

	/**
	 * One BluetoothGatt of the app: the thermometer's side of it, and the go-between from
	 * Robolectric's shadow to the app's callback (every call posted, dropped once closed).
	 */
	private final class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final ShadowBluetoothGatt shadow;
		final BluetoothGattCallback app;
		final BluetoothGattService service;
		final BluetoothGattCharacteristic characteristic;
		boolean up;
		boolean notifying;
		/** True while the thermometer itself reports the connection through the shadow. */
		boolean establishing;

		Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.shadow = shadow;
			this.app = app;
			service = new BluetoothGattService(SERVICE_UUID,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
							| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_WRITE
							| BluetoothGattCharacteristic.PERMISSION_READ);
			characteristic.addDescriptor(new BluetoothGattDescriptor(CCC_UUID,
					BluetoothGattDescriptor.PERMISSION_READ
							| BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(characteristic);
		}

		/** Tries to connect at the given delay; gives up (133) at the deadline. */
		void scheduleAttempt(final long deadline, long delay) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (shadow.isClosed() || up) {
						return;
					}
					if (inRange && activeLink() == null) {
						establish();
					} else if (SystemClock.uptimeMillis() >= deadline) {
						deliverConnectionState(STATUS_CONNECT_ERROR,
								BluetoothProfile.STATE_DISCONNECTED);
					} else {
						scheduleAttempt(deadline, ADVERTISING_POLL_MS);
					}
				}
			}, delay);
		}

		void establish() {
			link = this;
			up = true;
			notifying = false;
			connectionCount++;
			shadow.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
			establishing = true;
			try {
				shadow.notifyConnection(address); // → onConnectionStateChange(0, CONNECTED)
			} finally {
				establishing = false;
			}
		}

		void goDown() {
			up = false;
			notifying = false;
			shadow.setWriteCharacteristicResult(GATT_FAILURE);
			if (link == this) {
				link = null;
			}
			if (readingLink == this) {
				readingLink = null;
				handler.removeCallbacks(reading);
			}
		}

		void deliverConnectionState(final int status, final int newState) {
			post(new Runnable() {
				@Override
				public void run() {
					app.onConnectionStateChange(gatt, status, newState);
				}
			});
		}

		/** Runs r on the main looper a moment later, unless the app has closed this gatt by then. */
		private void post(final Runnable r) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!shadow.isClosed()) {
						r.run();
					}
				}
			});
		}

		// ---- from the shadow (the app's calls on its BluetoothGatt)

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (establishing) {
					deliverConnectionState(status, newState);
				} else if (!up) {
					// The app called gatt.connect() again: connect as for connectGatt.
					scheduleAttempt(SystemClock.uptimeMillis() + CONNECT_GIVE_UP_MS,
							inRange ? CONNECT_DELAY_MS : CONNECT_GIVE_UP_MS);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && up) {
				// The app called gatt.disconnect().
				goDown();
				deliverConnectionState(BluetoothGatt.GATT_SUCCESS,
						BluetoothProfile.STATE_DISCONNECTED);
				if (inRange) {
					scheduleAdvertisingNow();
				}
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			post(new Runnable() {
				@Override
				public void run() {
					app.onServicesDiscovered(g, up ? status : GATT_FAILURE);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d,
				final int status) {
			if (up && CCC_UUID.equals(d.getUuid())) {
				byte[] v = d.getValue();
				notifying = Arrays.equals(v, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
						|| Arrays.equals(v, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			}
			post(new Runnable() {
				@Override
				public void run() {
					app.onDescriptorWrite(g, d, up ? status : GATT_FAILURE);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g,
				final BluetoothGattCharacteristic c, final int status) {
			if (up && CHARACTERISTIC_UUID.equals(c.getUuid()) && c.getValue() != null) {
				onPacket(this, c.getValue().clone());
			}
			post(new Runnable() {
				@Override
				public void run() {
					app.onCharacteristicWrite(g, c, status);
				}
			});
		}
	}
}
