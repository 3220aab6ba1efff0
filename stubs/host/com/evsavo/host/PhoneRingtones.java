/*
 * Stand-in for the phone's media store, internal audio only, on the host (Robolectric) side, where
 * the media store is empty. It holds the ringtones put into it (id, title, file path, whether it is
 * a ringtone) in an SQLite table and answers queries for real: projection, selection with its
 * arguments, and sort order. Each ringtone's file is made at run time (a short WAV tone), and its
 * media information is given to Robolectric's MediaPlayer so that Android's Ringtone can play it.
 */
package com.evsavo.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhoneRingtones extends ContentProvider {
	/** Length of each made ringtone, in ms. */
	static final int DURATION = 3000;

	private SQLiteDatabase db;

	/**
	 * Registers the media store stand-in with the app's content resolver, and sets the alarm volume
	 * a phone starts with (Robolectric's is 0, at which Ringtone plays nothing).
	 */
	public static PhoneRingtones install() {
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_ALARM,
				audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2, 0);
		return Robolectric.setupContentProvider(PhoneRingtones.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (" + MediaStore.Audio.Media._ID + " INTEGER PRIMARY KEY, "
				+ MediaStore.Audio.Media.TITLE + " TEXT, " + MediaStore.Audio.Media.DATA + " TEXT, "
				+ MediaStore.Audio.Media.IS_RINGTONE + " INTEGER)");
		return true;
	}

	/**
	 * Puts an internal audio file into the store, making its file under the app's files folder,
	 * and returns the file's path.
	 */
	public String add(long id, String title, boolean isRingtone) {
		Context context = getContext();
		File file = new File(new File(context.getFilesDir(), "media"), title + ".wav");
		writeTone(file, 440 + 110 * (int) (id % 5));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)),
				new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media._ID, id);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone ? 1 : 0);
		db.insertOrThrow("audio", null, values);
		return file.getAbsolutePath();
	}

	/** A mono 8 kHz 16-bit WAV file holding a sine tone of DURATION ms. */
	private static void writeTone(File file, int hz) {
		file.getParentFile().mkdirs();
		int rate = 8000;
		int samples = rate * DURATION / 1000;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + samples * 2));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(rate));
			out.writeInt(Integer.reverseBytes(rate * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(samples * 2));
			for (int i = 0; i < samples; i++) {
				short v = (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
				out.writeShort(Short.reverseBytes(v));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!MediaStore.Audio.Media.INTERNAL_CONTENT_URI.equals(uri)) {
			return null;
		}
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only media store");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store");
	}
}
