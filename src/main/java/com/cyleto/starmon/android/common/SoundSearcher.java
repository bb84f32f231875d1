/*
 * Holds two static helpers. One is a substring search in which a typed initial consonant stands
 * for any syllable that starts with it. The other tests whether a word ends in a syllable with no
 * final consonant. Both work on char values only.
 */
package com.cyleto.starmon.android.common;

/**
 * Korean-aware text matching. A Hangul syllable (U+AC00..U+D7A3) is built as
 * 0xAC00 + (initial * 21 + medial) * 28 + final, with 19 initials, 21 medials and 28 finals
 * (final 0 = none).
 */
public class SoundSearcher {

    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;

    /**
     * The 19 initial consonants in syllable order, as the jamo a keyboard types.
     */
    private static final char[] INITIALS = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    private static boolean isHangulSyllable(char c) {
        return c >= HANGUL_BEGIN && c <= HANGUL_END;
    }

    private static char getInitial(char syllable) {
        // The syllable's offset divided by 588 (21 * 28) is the initial index; e.g. 민 has offset
        // 4092, 4092 / 588 = 6, and INITIALS[6] = ㅁ.
        return INITIALS[(syllable - HANGUL_BEGIN) / (21 * 28)];
    }

    /**
     * True when search occurs in value, where each character of search matches the same
     * character or, if it is an initial consonant, any Hangul syllable starting with it.
     * E.g. "ㄱㅁ" and "김ㅁ" both match "김민수".
     */
    public static boolean matchString(String value, String search) {
        // An empty search matches at start 0 and returns true; a search longer than value never
        // enters the loop and returns false.
        int length = search.length();
        for (int start = 0; start + length <= value.length(); start++) {
            int i = 0;
            while (i < length && matchChar(value.charAt(start + i), search.charAt(i))) {
                i++;
            }
            if (i == length) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char valueChar, char searchChar) {
        return valueChar == searchChar
                || (isHangulSyllable(valueChar) && getInitial(valueChar) == searchChar);
    }

    /**
     * True when the last Hangul syllable of the word has no final consonant, e.g. "피카" but not
     * "별똥별"; false when the word has no Hangul syllable. It picks the particle of a sentence.
     */
    public static boolean isVowelForKorean(String word) {
        for (int i = word.length() - 1; i >= 0; i--) {
            char c = word.charAt(i);
            if (isHangulSyllable(c)) {
                // The offset modulo 28 is the final index; e.g. 카 has offset 8820 and 8820 % 28 =
                // 0, so it has no final, while 별 gives 4292 % 28 = 8.
                return (c - HANGUL_BEGIN) % 28 == 0;
            }
        }
        return false;
    }
}
