package com.dalsavia.games.social.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that read SDK settings from the app's string resources. The app mode is the one
 * setting that can also be stored in private shared preferences.
 */
public abstract class ConfigManager {
	private static final String DEV_STORAGE_BASE_PATH = "https://dev-web-001.games-backend.example/api";
	private static final String PROD_STORAGE_BASE_PATH = "https://prod-web.games-backend.example/api";
	private static final String STORAGE_BASE_PATH_NAME = "BGS_storage_base_path";
	private static final String APPLICATION_MODE = "BGS_app_mode";
	private static final String GCM_TOKEN_REGISTERED_TIMESTAMP_NAME = "BGS_gcm_token_registered_timestamp";
	private static final String GCM_TOKEN_REGISTERED_TIMESTAMP = "gcm_token_timestamp";
	
	// Shared Preferences
	private static final String SDK_SHARED_PREFS = "BGS_shared_preferences";
	
	public static enum AppMode {
		DEV, PROD;
	}
	
	/**
	 * Looks a resource up by its name at run time. Returns 0 when the app package has no resource
	 * of that name and type.
	 */
	private static int getResourceIdByName(Context context, String className, String name){
	    Resources res = context.getResources();
	    String packageName = context.getPackageName();
	    
	    return res.getIdentifier(name, className, packageName);
	}
	
	/**
	 * Read the key value from resources and return the value, if not found 
	 * it will throw an IncompleteConfigException
	 * @param key
	 * @return
	 * @throws IncompleteConfigException
	 */
	public static String getString(Context context, String key) throws IncompleteConfigException {
		if (context == null) throw new IllegalStateException("Context can not be null");

		String value = null;
		// Two keys are answered in code and never read from resources. The storage base path
		// follows the app mode, and the token timestamp key maps to a fixed name.
		if (key.equals(STORAGE_BASE_PATH_NAME)) {
			value = getStorageBasePath(context);
		} else if (key.equals(GCM_TOKEN_REGISTERED_TIMESTAMP_NAME)) {
			value = GCM_TOKEN_REGISTERED_TIMESTAMP;
		} else {
			try {
				// An unknown key gives resource id 0, so getString throws NotFoundException, which
				// is rethrown as IncompleteConfigException.
				value = context.getResources().getString(getResourceIdByName(context, "string", key));
			} catch (NotFoundException e) {
				throw new IncompleteConfigException("Resource " + key + "not found");
			}
		}

		return value;
	}
	
	/**
	 *  Resolve storage base path by looking into Application mode
	 * @param context
	 * @return
	 * @throws IncompleteConfigException
	 */
	private static String getStorageBasePath(Context context)
			throws IncompleteConfigException {
		String value;
		// getAppMode throws instead of returning null for a blank or unknown mode, so DEV and PROD
		// are the only values that reach here.
		AppMode applicationMode = getAppMode(context);
		if (applicationMode != null && applicationMode.equals(AppMode.PROD)) {
			value = PROD_STORAGE_BASE_PATH;
		} else if (applicationMode != null && applicationMode.equals(AppMode.DEV)) {
			value = DEV_STORAGE_BASE_PATH;
		} else {
			throw new IncompleteConfigException("Null Application Mode");
		}
		return value;
	}

	/**
	 * Read the key value from resources (as long) and return the value, if not found 
	 * it will throw an IncompleteConfigException
	 * @param key
	 * @return
	 * @throws IncompleteConfigException
	 */
	public static long getLong(Context context, String key) throws IncompleteConfigException {
		if (context == null) throw new IllegalStateException("Context can not be null");

		String strValue;
		long value;
		try {
			// Values are string resources parsed here. A missing key, or text that is not a whole
			// decimal number such as "12.5", ends as IncompleteConfigException.
			strValue = context.getResources().getString(getResourceIdByName(context, "string", key));
			value = Long.parseLong(strValue);
		} catch (NotFoundException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		}

		return value;
	}

	/**
	 * Read the key value from resources (as Integer) and return the value, if not found 
	 * it will throw an IncompleteConfigException
	 * @param key
	 * @return
	 * @throws IncompleteConfigException
	 */
	public static int getInteger(Context context, String key) throws IncompleteConfigException {
		if (context == null) throw new IllegalStateException("Context can not be null");

		String strValue;
		int value;
		try {
			strValue = context.getResources().getString(getResourceIdByName(context, "string", key));
			// Same rules as getLong, and values outside the int range also fail to parse.
			value = Integer.parseInt(strValue);
		} catch (NotFoundException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		}

		return value;
	}

	/**
	 * Read the key value from resources (as boolean) and return the value, if not found 
	 * it will throw an IncompleteConfigException
	 * @param key
	 * @return
	 * @throws IncompleteConfigException
	 */
	public static boolean getBool(Context context, String key) throws IncompleteConfigException {
		if (context == null) throw new IllegalStateException("Context can not be null");

		String strValue;
		boolean value;
		try {
			strValue = context.getResources().getString(getResourceIdByName(context, "string", key));
			// Any text other than "true" (in any case) yields false, so a misspelled value gives
			// false instead of an error.
			value = Boolean.parseBoolean(strValue);
		} catch (NotFoundException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		}

		return value;
	}

	/**
	 * Set the application mode in SDK shared preferences
	 * This config will remain persistent across all application sessions
	 * @param context Application context
	 * @param mode one of {@link AppMode}
	 */
	public static void setAppMode(Context context, AppMode mode) {
		if (context == null) throw new IllegalStateException("Context can not be null");

		// SharedPreferences are of the MODE_PRIVATE type; hence application specific
		SharedPreferences sdkSharedPrefs =
				context.getSharedPreferences(ConfigManager.SDK_SHARED_PREFS, Context.MODE_PRIVATE);
		Editor editor = sdkSharedPrefs.edit();
		// Stored under the enum name, the exact form getAppMode accepts.
		editor.putString(APPLICATION_MODE, mode.name());
		// commit blocks until the preference is written.
		editor.commit();
	}

	/**
	 * This method retrieves the application mode from SDK shared preferences,
	 * falling back to the resources.
	 * 
	 * @param context
	 * @return Application mode {@link AppMode}
	 * @throws IncompleteConfigException
	 */
	public static AppMode getAppMode(Context context)
			throws IncompleteConfigException {
		if (context == null) throw new IllegalStateException("Context can not be null");

		// SharedPreferences are of the MODE_PRIVATE type; hence application specific
		SharedPreferences sdkSharedPrefs =
				context.getSharedPreferences(ConfigManager.SDK_SHARED_PREFS, Context.MODE_PRIVATE);
		// A mode stored through setAppMode takes precedence. The resource is read only when the
		// stored value is blank.
		String strMode = sdkSharedPrefs.getString(APPLICATION_MODE, null);
		if (StringUtils.isBlank(strMode)) {
			// Throws IncompleteConfigException if no string resource has this name.
			strMode = getString(context, APPLICATION_MODE);
		}

		if (StringUtils.isBlank(strMode)) {
			throw new IncompleteConfigException("Apllication mode (DEV/PROD) is not set. Set it either in config"
					+ " file or ConfigManager.setAppMode()");
		}
		// Surrounding spaces are accepted but case must match: " PROD " is accepted and "prod" is
		// rejected.
		strMode = strMode.trim();
		if (!strMode.equals(AppMode.DEV.name()) && !strMode.equals(AppMode.PROD.name())) {
			throw new IncompleteConfigException("Invalid apllication mode.");
		}
		return AppMode.valueOf(strMode);
	}
}
