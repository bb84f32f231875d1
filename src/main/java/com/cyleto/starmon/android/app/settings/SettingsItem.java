/*
 * One settings row: its type, its title and its value text. Equality and hashing use only the
 * type, so two rows of the same type are equal whatever their title or value.
 */
package com.cyleto.starmon.android.app.settings;

public class SettingsItem {
	private SettingsType type;

	private String title;
	private String value;

	public SettingsItem(SettingsType type, String title, String value) {
		this.type = type;
		this.title = title;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		SettingsItem that = (SettingsItem) o;
		// For example, a PUSH row showing "ON" equals a PUSH row showing "OFF".
		return type == that.type;
	}

	public String getTitle() {
		return title;
	}

	public SettingsType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Matches equals, which compares the type only.
		return type.hashCode();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(SettingsType type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
