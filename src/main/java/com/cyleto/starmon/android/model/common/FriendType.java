package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Friend list categories, whose codes match their ordinals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum FriendType {
	Favorite(0), Facebook(1), Recommend(2);

	private int value;

	FriendType(int value) {
		this.value = value;
	}

	/**
	 * Returns null for any value outside 0 to 2.
	 */
	public static FriendType findByValue(int value) {
		FriendType user = null;
		switch (value) {
		case 0:
			user = Favorite;
			break;
		case 1:
			user = Facebook;
			break;
		case 2:
			user = Recommend;
			break;
		}
		return user;
	}

	public int value() {
		return value;
	}
}
