/*
 * Keeps a process-wide singleton that stores string values by key in the private "BcpTempData"
 * SharedPreferences file. Writes are made synchronously with commit, so a value saved by one call
 * can be read back by the next.
 */
package com.wellevel.mpost.receiver.bcp;

import android.content.Context;
import android.content.SharedPreferences;

public class BcpTempDataStore {
	private Context context;
	private static volatile BcpTempDataStore instance;

	private BcpTempDataStore(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences.Editor getEditor() {
		return getPrefs(Context.MODE_PRIVATE).edit();
	}

	private SharedPreferences getPrefs(int mode) {
		return context.getSharedPreferences("BcpTempData", mode);
	}

	/**
	 * Uses double-checked locking on a volatile field. The first caller's application context is
	 * kept, and the contexts passed in later calls are ignored.
	 */
	public static BcpTempDataStore getInstance(Context context) {
		if (instance == null) {
			synchronized (BcpTempDataStore.class) {
				if (instance == null) {
					instance = new BcpTempDataStore(context
							.getApplicationContext());
				}
			}
		}

		return instance;
	}

	public boolean remove(String key) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove(key);
		// commit blocks until the write finishes and returns whether it succeeded; save below
		// works the same way.
		return editor.commit();
	}

	public boolean save(String key, String value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key, value);
		return editor.commit();
	}

	public String get(String key) {
		// A missing key returns "" rather than null.
		return getPrefs(Context.MODE_PRIVATE).getString(key, "");
	}
}
