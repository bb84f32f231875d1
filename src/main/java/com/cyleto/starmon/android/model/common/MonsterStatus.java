/*
 * Lists the monster need states with integer codes 0 to 4, NONE being 0, and ignores unknown JSON
 * properties.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum MonsterStatus {
	NONE(0), NEED_POWDERING(1), NEED_FEEDING(2), NEED_LOVING(3), NEED_PLAYING(4);
	
	private int value;
	
	MonsterStatus(int value) {
		this.value = value;
	}
}
