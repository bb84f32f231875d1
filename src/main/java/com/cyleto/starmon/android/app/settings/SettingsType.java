/*
 * The kinds of settings row, each with an int code. findByValue maps a code back to its type,
 * returning null when no constant matches; for example, 2 gives TUTORIAL and 7 gives null.
 */
package com.cyleto.starmon.android.app.settings;

public enum SettingsType {
	MESSAGE(0), PUSH(1), TUTORIAL(2), VERSION(3);

	int value;

	SettingsType(int value) {
		this.value = value;
	}

	public static SettingsType findByValue(int value) {
		for (SettingsType one : SettingsType.values()) {
			if (one.value == value) {
				return one;
			}
		}
		return null;
	}

	public int value() {
		return value;
	}
}
