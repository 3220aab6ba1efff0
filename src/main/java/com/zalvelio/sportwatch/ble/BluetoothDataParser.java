package com.zalvelio.sportwatch.ble;

import android.util.Log;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.IDataAction;
import com.zalvelio.sportwatch.ble.util.BleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Routes each packet the thermometer sends (a notification value) to the actions waiting for it.
 * A packet's code is its first two letters (see ActionConstant); an action waits for the code
 * returned by its {@code action()}.
 *
 * <ul>
 * <li>An action whose {@code isRevice()} is false is answered once and dropped. When several such
 * actions wait for the same code, the oldest one gets the packet (first in, first out).</li>
 * <li>An action whose {@code isRevice()} is true (SendTemp, LowPower) stays and gets every packet
 * with its code, as do all other receiving actions with that code. A receiving action registered
 * with the same class, code and callback object as one already registered replaces it, so a
 * caller that asks again for the same stream does not get every packet twice.</li>
 * </ul>
 *
 * <p>There are two lifetimes. {@link #register} (what {@code readyWrite()} calls) ties the action to
 * the current connection: {@link #clearConnectionBound()} drops it when the link goes down.
 * {@link #registerPersistent} keeps an action across disconnects and reconnects (the low-power
 * report); only {@link #unregister} or {@link #clearAll()} drop it.
 *
 * <p>Thread-safe: registration and parsing may come from any thread. Actions are handed their
 * packet outside the lock.
 */
public class BluetoothDataParser {

	private static final String TAG = "BluetoothDataParser";

	/** Connection-bound actions, oldest first. */
	private final List<IDataAction<?>> waiting = new ArrayList<IDataAction<?>>();
	/** Receiving actions that survive disconnects. */
	private final List<IDataAction<?>> persistent = new ArrayList<IDataAction<?>>();

	/** The two-letter code of a packet, or null when it is shorter than two bytes. */
	private static String codeOf(byte[] packet) {
		if (packet == null || packet.length < 2) {
			return null;
		}
		return BleUtils.byteArrayToString(packet, 2);
	}

	/** Registers an action until it is answered (or, if it receives, until the link goes down). */
	public synchronized void register(IDataAction<?> action) {
		if (action == null || waiting.contains(action)) {
			return;
		}
		if (action.isRevice()) {
			removeSameReceiver(waiting, action);
		}
		waiting.add(action);
	}

	/** Registers a receiving action that stays across disconnects and reconnects. */
	public synchronized void registerPersistent(IDataAction<?> action) {
		if (action == null || persistent.contains(action)) {
			return;
		}
		removeSameReceiver(persistent, action);
		persistent.add(action);
	}

	/** Removes the action from either list; true if it was registered. */
	public synchronized boolean unregister(IDataAction<?> action) {
		boolean a = waiting.remove(action);
		boolean b = persistent.remove(action);
		return a || b;
	}

	/** Number of registered actions, both lifetimes. */
	public synchronized int size() {
		return waiting.size() + persistent.size();
	}

	/**
	 * Drops every connection-bound action. Returns those that were still waiting for a one-time
	 * reply (so the caller can fail them); receiving ones are dropped silently.
	 */
	public synchronized List<IDataAction<?>> clearConnectionBound() {
		List<IDataAction<?>> unanswered = new ArrayList<IDataAction<?>>();
		for (IDataAction<?> a : waiting) {
			if (!a.isRevice()) {
				unanswered.add(a);
			}
		}
		waiting.clear();
		return unanswered;
	}

	/** Drops everything, persistent actions included. Returns the unanswered one-time actions. */
	public synchronized List<IDataAction<?>> clearAll() {
		List<IDataAction<?>> unanswered = clearConnectionBound();
		persistent.clear();
		return unanswered;
	}

	/**
	 * Hands a packet to the actions waiting for its code. Returns how many actions got it (0 when
	 * nobody waits for it, or the packet is too short to carry a code).
	 */
	public int parse(byte[] packet) {
		String code = codeOf(packet);
		if (code == null) {
			return 0;
		}
		List<IDataAction<?>> targets = new ArrayList<IDataAction<?>>();
		synchronized (this) {
			boolean oneShotTaken = false;
			Iterator<IDataAction<?>> it = waiting.iterator();
			while (it.hasNext()) {
				IDataAction<?> a = it.next();
				if (!code.equals(a.action())) {
					continue;
				}
				if (a.isRevice()) {
					targets.add(a);
				} else if (!oneShotTaken) {
					oneShotTaken = true;
					it.remove();
					targets.add(a);
				}
			}
			for (IDataAction<?> a : persistent) {
				if (code.equals(a.action())) {
					targets.add(a);
				}
			}
		}
		for (IDataAction<?> a : targets) {
			try {
				a.onParserResultData(packet.clone());
			} catch (RuntimeException e) {
				Log.w(TAG, "action " + a + " failed on its reply", e);
			}
		}
		return targets.size();
	}

	private static void removeSameReceiver(List<IDataAction<?>> list, IDataAction<?> action) {
		if (!action.isRevice() || !(action instanceof BaseAction)) {
			return;
		}
		Object cb = ((BaseAction<?>) action).getOnBleRequestCallback();
		if (cb == null) {
			return;
		}
		Iterator<IDataAction<?>> it = list.iterator();
		while (it.hasNext()) {
			IDataAction<?> old = it.next();
			if (old.isRevice() && old.getClass() == action.getClass()
					&& eq(old.action(), action.action())
					&& ((BaseAction<?>) old).getOnBleRequestCallback() == cb) {
				it.remove();
			}
		}
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
