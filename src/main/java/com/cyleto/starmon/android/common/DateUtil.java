/*
 * Wraps one Date, built from the current time, from epoch seconds, from a string in one of two
 * fixed layouts, from a string in a caller-given UTC pattern, or from an existing Date, and
 * formats it back into text. A failed parse only logs and leaves the date null. toStringByFormat
 * then returns an empty string, but getDate and getCalendar need a non-null date.
 */
package com.cyleto.starmon.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.garleza.android.lib.util.Logger;

import org.joda.time.format.DateTimeFormat;

/**
 * 날짜와 연관된 기능을 담은 객체입니다.
 * 날짜 포맷은 정해지지 않았습니다. 현재 시간대의 날짜를 구하고 싶다면 기본 생성자를,
 * 초 단위의 시간을 날짜로 생성하고 싶다면 생성자에 초 단위 시간을 인
 * 자로, 서버에서 전달한 날짜 문자열로 생성하고 싶다면 생성자에 날짜 문자열을 인자로 넘
 * 겨주시면 됩니다.
 */
public class DateUtil {
    /**
     * 시간을 포함한 완전한 날짜형식.
     */
    public static final String FORMAT_DATE_LONG = "yyyy-MM-dd HH:mm:ss";
    /**
     * 날짜만 표시되는 날짜형식.
     */
    public static final String FORMAT_DATE_SHORT = "yyyy-MM-dd";
    private static final String TAG = "DateUtil";
    private long timeMillis;
    private Date mLocalDate;

    /**
     * 현재 시간의 날짜를 로컬 타임존 기준으로 생성합니다.
     */
    public DateUtil() {
        mLocalDate = new Date();
    }

    /**
     * 날짜 데이터를 초 단위의 long 형태로 생성합니다.
     *
     * @param time 초단위의 시간
     */
    public DateUtil(long time) {
        // Seconds are scaled to milliseconds in long arithmetic, so 1 becomes 1000 ms after the
        // epoch.
        mLocalDate = new Date(time * 1000L);
    }

    /**
     * 날짜 문자열을 이용하여 {@link Date}객체를 생성합니다.<br/> 날짜
     * 형태에 따라서 yyyy-MM-dd({@link #FORMAT_DATE_SHORT})
     * 와 yyyy-MM-dd HH:mm:ss({@link #FORMAT_DATE_LONG})만 가능합니다.
     *
     * @param dateString 현재 시간대의 날짜( 형식 : yyyy-MM-dd HH:mm:ss )
     */
    public DateUtil(String dateString) {
        // 데이터 형식 체크 (yyyy - mm -dd)
        if (dateString == null) {
            Logger.et(TAG, "초기화할 날짜 데이터값이 지정되지 않았습니다.");
            return;
        }
        // The layout is chosen by length alone: 10 characters select the short pattern and 19 the
        // long one. The content is first checked during parsing.
        int dataLength = dateString.length();

        try {
            String dateFormat = "";
            if (dataLength == FORMAT_DATE_SHORT.length()) {
                // yyyy-MM-dd 형식으로 전달됨
                dateFormat = FORMAT_DATE_SHORT;
            } else if (dataLength == FORMAT_DATE_LONG.length()) {
                // yyyy-MM-dd HH:mm:ss 형식으로 전달됨
                dateFormat = FORMAT_DATE_LONG;
            }
            // Joda parses in the default time zone, so the result is local time. A string of any
            // other length leaves the pattern empty, which ends in the catch below with a null
            // date.
            mLocalDate = DateTimeFormat.forPattern(dateFormat).parseDateTime(dateString).toDate();
        } catch (Exception e) {
            Logger.et(TAG, "날짜 포맷을 사용하여 날짜데이터를 생성하는데에 실패하였습니다");
        }
    }

    /**
     * 자신이 원하는 포맷 형태의 {@link String}을 이용하여 날짜를 생성합니다.<br/>
     * 포맷의 예 : yyyy-MM-dd HH:mm:ss(ALREADY_EXIST),yyyyMMdduuuu
     *
     * @param dateString 날짜를 나타내는 문자열
     * @param pattern    포맷패턴
     */
    public DateUtil(String dateString, String pattern) {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC"); // 시간 데이터가 UTC 시간 기준임을 선언
        // The string is read as UTC here. A value shown later through toStringByFormat(pattern)
        // therefore comes out in the device's zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(utcTimeZone);

        try {
            // On a parse failure the date stays null.
            mLocalDate = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 날짜 데이터를 이용하여 생성합니다.
     *
     * @param date 기존에 사용되는 {@link Date}객체
     */
    public DateUtil(Date date) {
        mLocalDate = date;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mLocalDate);
        return calendar;
    }

    public Date getDate() {
        // A copy is returned so callers cannot change the stored date.
        return (Date) mLocalDate.clone();
    }

    public String toStringByFormat(String pattern) {
        if (mLocalDate == null) {
            return "";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat.format(mLocalDate);
        }
    }

    public String toStringByFormat(String pattern, Locale locale) {
        if (mLocalDate == null) {
            return "";
        } else {
            // No zone is set, so the formatter keeps its default zone, the same as the other
            // overload. Only month and day names follow the given locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
            return dateFormat.format(mLocalDate);
        }
    }

}
