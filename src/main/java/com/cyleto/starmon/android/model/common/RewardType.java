/*
 * Lists the reward kinds with integer codes 0 to 5, NONE being 0, each set in the constructor.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum RewardType {
	NONE(0), SLOT(1), STAR_POWDER(2), STAR_CANDY(3), ITEM(4), MONSTER(5);
	
	private int value;
	
	RewardType(int value) {
		this.value = value;
	}
}
