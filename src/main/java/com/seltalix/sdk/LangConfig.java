package com.seltalix.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's texts, read from the English table lang_en.properties beside this class; a key that
 * the table lacks is shown as it is.
 */
public class LangConfig {

	private static final String TAG = LangConfig.class.getSimpleName();
	private static LangConfig instance;
	private Properties messages = new Properties();

	private LangConfig() {
		// If the table is missing, load(null) throws and is caught, which leaves messages empty,
		// so every key shows as itself.
		InputStream in = LangConfig.class.getResourceAsStream("lang_en.properties");
		try {
			messages.load(in);
		} catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
	}

	/**
	 * Synchronized so that two threads cannot each build an instance.
	 */
	public static synchronized LangConfig getInstance() {
		if (instance == null) {
			instance = new LangConfig();
		}
		return instance;
	}

	public String findMessage(String key) {
		return messages.getProperty(key, key);
	}
}
