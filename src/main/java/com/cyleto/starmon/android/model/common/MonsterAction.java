/*
 * Lists the care actions with codes 1, 2 and 4, each a distinct power of two, read back through
 * the final value() accessor.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum MonsterAction {
	POWDERING(1), FEEDING(2), PLAYING(4);
	
	private final int value;
	
	private MonsterAction(int value) {
		this.value = value;
	}
	
	public final int value() {
		return this.value;
	}
}
