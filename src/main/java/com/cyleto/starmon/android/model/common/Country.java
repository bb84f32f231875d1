/*
 * Pairs of constants share a code (KR/KO 0, EN/US 1, JP/JA 2, CN/TW 3), and findByName folds each
 * pair onto one constant.
 */
package com.cyleto.starmon.android.model.common;

public enum Country {
	KR(0), KO(0),
	EN(1), US(1),
	JP(2), JA(2),
    CN(3), TW(3)
	;

	int value;

	private Country(int value) {
		this.value = value;
	}
	
	/**
	 * The match is exact and case-sensitive: "KO" gives KR and "TW" gives CN. "us", null or any
	 * unknown name falls through to EN, so this never returns null and never returns KO, US, JA or
	 * TW.
	 */
	public static Country findByName(String name) {
		if (KR.name().equals(name) || KO.name().equals(name)) {
			return KR;
		} else if (JP.name().equals(name) || JA.name().equals(name)) {
			return JP;
		} else if (CN.name().equals(name) || TW.name().equals(name)) {
            return CN;
        }
		return EN;
	}
	
	public int getValue() {
		return value;
	}
}
