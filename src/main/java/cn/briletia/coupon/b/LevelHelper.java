/*
 * Stores one LevelList per type in a private preferences file as Java-serialized bytes in Base64
 * text, and reads it back the same way. A missing entry, or any failure while reading or writing,
 * simply means nothing is cached.
 */
package cn.briletia.coupon.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.briletia.coupon.model.LevelList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the last level table of each type (0 member levels, 1 disciple levels) across runs.
 */
public class LevelHelper {
	private static final String PREFS = "level_list";
	private final SharedPreferences mPrefs;

	public LevelHelper(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public LevelList getLevelList(int type) {
		// The key is "type_" plus the type, so type 1 is stored under type_1.
		String s = mPrefs.getString("type_" + type, null);
		if (s == null) {
			return null;
		}
		// Bad Base64, a broken stream or an object of another class all give null, the same as
		// nothing stored.
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
			return (LevelList) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public void saveLevelList(int type, LevelList list) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(list);
			out.close();
			// Preferences hold only text, hence the Base64; apply commits the write in the
			// background without blocking the caller.
			mPrefs.edit().putString("type_" + type, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
		} catch (Exception e) {
			// not kept; the next visit loads it again
		}
	}
}
