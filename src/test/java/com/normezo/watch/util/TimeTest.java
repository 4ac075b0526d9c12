/*
 * Pins the output formats of TimeUtil and the calendar arithmetic of DateDay. Dates are built with
 * a cleared Calendar in the default time zone, so the expected strings hold in any zone. One test
 * sets a German default locale to fix the week rules, and restores it in finally.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {
    @Test
    public void formatsDatesAndDurations() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and every unset field, so adding 45 shows up exactly as
        // .045 in the formatted text.
        c.clear();
        c.set(2024, Calendar.MARCH, 7, 9, 5, 3);
        long millis = c.getTimeInMillis() + 45;
        assertEquals("2024-03-07 09:05:03.045", TimeUtil.formatDateTime(millis));
        // The int overload takes seconds, so the milliseconds are cut off and the output has no
        // fraction.
        assertEquals("2024-03-07 09:05:03", TimeUtil.formatDateTime((int) (millis / 1000)));
        assertEquals("09:05", TimeUtil.formatDateTime(millis, TimeUtil.PATTERN_HM));
        assertEquals("2024-03-07", TimeUtil.formatDate(millis));
        // An int is read as seconds: 3723 s is 1 h, 2 min and 3 s.
        assertEquals("1h 2m 3s", TimeUtil.formatDuration(3723));
        // A long is read as milliseconds. Once days appear the seconds are left out, so the extra
        // 5 ms never show.
        assertEquals("2d 1h 0m", TimeUtil.formatDuration(2L * TimeUtil.DAY + 3600_000L + 5));
        // Below one second the long overload prints milliseconds.
        assertEquals("999ms", TimeUtil.formatDuration(999L));
        // The target lies 30 minutes 30 seconds after now. The expected -30 shows that the half
        // minute is dropped and that a later target gives a negative offset.
        assertEquals(-30, TimeUtil.offsetMinutesCurrentToMillis(System.currentTimeMillis() + 30 * 60_000L + 30_000L, "GMT+8"));
    }

    @Test
    public void dateDayArithmetic() {
        // Adding one day to the 28th of a leap-year February lands on the 29th, and the lines
        // below start from there.
        DateDay leap = DateDay.from(2024, 2, 28).add(1);
        assertEquals("2024-02-29", leap.str());
        assertEquals("2024-03-01", leap.tomorrow().str());
        // A year after a 29th of February has no matching day, so the result is expected to fall
        // back to the 28th.
        assertEquals("2025-02-28", leap.addYear(1).str());
        // Days are counted from the argument to the receiver: 1 to reach January, 31 in January
        // and 29 in the leap February give 61. Swapping the two days gives -61.
        assertEquals(61, DateDay.from("2024-03-01").offsetDay(DateDay.from("2023-12-31")));
        assertEquals(-61, DateDay.from("2023-12-31").offsetDay(DateDay.from("2024-03-01")));
        // Only calendar months count: from November to January is 2, whatever the day of the
        // month.
        assertEquals(2, DateDay.from("2024-01-15").offsetMonth(DateDay.from("2023-11-30")));
        assertEquals("2023-02-28", DateDay.from("2023-02-10").getMonthEndDay().str());
        assertTrue(DateDay.from("2024-03-01").after(leap));
        assertTrue(leap.equals(2024, 2, 29));
        assertTrue(DateDay.today().isToday());
    }

    @Test
    public void offsetWeekFromADayInLastYearsFinalWeek() {
        Locale locale = Locale.getDefault();
        // Locale.GERMANY uses weeks that start on Monday and need four days in the new year, so
        // the first days of January can belong to the previous year's last week. The finally block
        // restores the old default so other tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The earlier day carries the previous year's last week number, so the expected 2
            // rules out simply subtracting week-of-year numbers.
            assertEquals(2, DateDay.from("2021-01-15").offsetWeek(DateDay.from("2021-01-01")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void strWithPatternLeavesTheDayString() {
        DateDay day = DateDay.from(2024, 2, 29);
        // Formatting with a custom pattern must not change what str() returns afterwards.
        assertEquals("02/29", day.str("MM/dd"));
        assertEquals("2024-02-29", day.str());
        // A round trip through timeInMillis keeps the same day.
        assertEquals(29, DateDay.from(day.timeInMillis()).day());
        DateDay fromMillis = DateDay.from(day.timeInMillis());
        assertEquals("29.02.2024", fromMillis.str("dd.MM.yyyy"));
        // month() is 1-based, unlike Calendar's 0-based months.
        assertEquals(2, fromMillis.month());
        assertTrue(fromMillis.equals("2024-02-29"));
    }
}
