/*
 * Pairs each of three authorization types with a fixed integer code and maps codes back to types.
 */
package com.kakao.authorization.authcode;

public enum AuthType {
    KAKAO_TALK (0),
    KAKAO_STORY (1),
    KAKAO_ACCOUNT (2);

    private final int number;


    private AuthType(int number) {
        this.number = number;
    }

    /**
     * Any number other than 0, 1 or 2 returns null.
     */
    public static AuthType valueOf(int number) {
        return number == KAKAO_TALK.getNumber() ? KAKAO_TALK :
                number == KAKAO_STORY.getNumber() ? KAKAO_STORY :
                        number == KAKAO_ACCOUNT.getNumber() ? KAKAO_ACCOUNT :
                                null;
    }

    public int getNumber() {
        return this.number;
    }
}
