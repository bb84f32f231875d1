/*
 * Says which profile fields an edit touches, with codes 0 to 3 and a lookup that never returns
 * null.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum UserEditMethod {
	/**
	 * BOTH's code 3 equals NAME's 1 plus MESSAGE's 2.
	 */
	NONE(0), NAME(1), MESSAGE(2), BOTH(3);
	
	int value;
	
	UserEditMethod(int value) {
		this.value = value;
	}
	
	/**
	 * Any value that has no case yields NONE, as 0 does.
	 */
	public static UserEditMethod findByValue(int value) {
		UserEditMethod userEditMethod = NONE;
		switch (value) {
		case 1:
			userEditMethod = NAME; break;
		case 2:
			userEditMethod = MESSAGE; break;
		case 3:
			userEditMethod = BOTH; break;
		}
		return userEditMethod;
	}
	
	public int getValue() {
		return value;
	}
	
}
