// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.system;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings, kept in the host's SharedPreferences: read when first asked for, changed in
 * memory by set, written by savePreferences.
 */
public class Preferences {
	static final String FILE = "preferences";
	private static Preferences shared;
	private final Map<String, Object> values = new HashMap<String, Object>();

	private Preferences() {
		values.putAll(store().getAll());
	}

	static void reset() { shared = null; }

	public static Preferences getSharedPreferences() {
		if (shared == null)
			shared = new Preferences();
		return shared;
	}

	private static SharedPreferences store() {
		return ConcreteApplication.getConcreteApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) { return Boolean.TRUE.equals(values.get(key)); }

	public int getInt(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public double getDouble(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}

	public String getString(String key) {
		Object v = values.get(key);
		return v instanceof String ? (String) v : null;
	}

	public void set(String key, boolean v) { values.put(key, v); }
	public void set(String key, int v) { values.put(key, v); }
	public void set(String key, float v) { values.put(key, v); }
	public void set(String key, String v) { values.put(key, v); }

	/** Sets the value only when the key has none. */
	public void setDefault(String key, double v) {
		if (!values.containsKey(key))
			values.put(key, (float) v);
	}

	public void savePreferences() {
		SharedPreferences.Editor e = store().edit();
		for (Map.Entry<String, Object> kv : values.entrySet()) {
			Object v = kv.getValue();
			if (v instanceof Boolean)
				e.putBoolean(kv.getKey(), (Boolean) v);
			else if (v instanceof Integer)
				e.putInt(kv.getKey(), (Integer) v);
			else if (v instanceof Float)
				e.putFloat(kv.getKey(), (Float) v);
			else if (v instanceof String)
				e.putString(kv.getKey(), (String) v);
		}
		e.commit();
	}
}
