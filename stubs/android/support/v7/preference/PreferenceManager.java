package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for preference-v7's PreferenceManager (the artifact is served in no version): hands on to
 * the framework's default shared preferences, the same file preference-v7 uses.
 */
public class PreferenceManager {

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}
}
