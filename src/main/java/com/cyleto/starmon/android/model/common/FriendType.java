/*
 * Maps the friend list kinds to codes 0, 1 and 2 and back.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum FriendType {
	Favorite(0), Facebook(1), Recommend(2);

	private int value;

	FriendType(int value) {
		this.value = value;
	}

	/**
	 * Codes 0 to 2 map to Favorite, Facebook and Recommend in turn; any other code returns null.
	 */
	public static FriendType findByValue(int value) {
		FriendType friendType = null;
		switch (value) {
		case 0:
			friendType = Favorite;
			break;
		case 1:
			friendType = Facebook;
			break;
		case 2:
			friendType = Recommend;
			break;
		}
		return friendType;
	}

	public int value() {
		return value;
	}
}
