/*
 * Lists the two paying currencies with codes 1 and 2, which value() returns.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum PayingMethod {
	STAR_POWDER(1), STAR_CANDY(2);
	
	private int value;
	
	PayingMethod(int value) {
		this.value = value;
	}
	
	public int value() {
		return value;
	}
}
