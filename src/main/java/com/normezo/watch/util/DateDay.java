/*
 * Represents one calendar day, held lazily in up to three forms: an epoch-millis value, a
 * hyphen-separated day string, and a cached int array of year, month and day. Each form is filled
 * from another on first need: str() formats millis, getYearMonthDay() parses the string, and
 * calendar() builds local midnight from the fields and caches its millis. Arithmetic goes through
 * java.util.Calendar and returns a new millis-based instance for any nonzero offset. Comparisons
 * and equality work on year, month, day or the string, so time of day is ignored. Week logic reads
 * the shared static week settings, which follow the default locale and onLocaleChanged.
 */
package com.normezo.watch.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class DateDay {
    public static final String FORMAT_PATTERN_HM = "HH:mm";
    public static final String FORMAT_PATTERN_MDE = "MM-dd EEEE";
    public static final String FORMAT_PATTERN_MDEHM = "MM-dd EEEE HH:mm";
    /**
     * Compiled on the first checkIsLegal call, then shared by every instance.
     */
    public static Pattern datePattern;
    /**
     * These three static settings are shared by all instances and changed only by the static
     * initializer and onLocaleChanged; the week methods read them on each call.
     */
    public static boolean isEnglish = false;
    public static int firstDayOfWeek = Calendar.MONDAY;
    /**
     * Monday with at least four days in week one is the ISO 8601 week rule; the English setting
     * uses Sunday and one day instead.
     */
    public static int minimalDaysInFirstWeek = 4;
    /**
     * Cached day text: for a string-built instance it is the validated input, otherwise str()
     * fills it from millis.
     */
    public String dateString;
    /**
     * Long.MIN_VALUE marks a value not computed yet; calendar() replaces it with local midnight of
     * the stored day.
     */
    public long millis = Long.MIN_VALUE;
    /**
     * Year, 1-based month and day, filled by getYearMonthDay() or directly by from(year, month,
     * day).
     */
    public int[] yearMonthDay;

    static {
        // Matches any English locale, e.g. en_US, whose text starts with en.
        isEnglish = Locale.getDefault().toString().startsWith(Locale.ENGLISH.toString());
        if (isEnglish) {
            firstDayOfWeek = Calendar.SUNDAY;
            minimalDaysInFirstWeek = 1;
        }
    }

    public DateDay(long millis) {
        this.millis = millis;
    }

    public DateDay(@NonNull String date) {
        // Input that fails the pattern leaves dateString null and sets millis to 0, so later calls
        // derive the day from epoch millis 0 instead.
        if (checkIsLegal(date)) {
            this.dateString = date;
        } else {
            this.millis = 0;
        }
    }

    /**
     * Counts days from day-of-year days1 in year1 to day-of-year days2 in year2, with year1 <=
     * year2: whole years are added one by one, then the day-of-year difference. Example: (2023,
     * 2024, 365, 2) adds 365 for 2023, then 2 - 365, giving 2.
     */
    public static int countDaysBetween(int year1, int year2, int days1, int days2) {
        int days = 0;
        for (int i = year1; i < year2; i++) {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400, so 2000
            // counts 366 days and 1900 counts 365.
            days = ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0) ? days + 366 : days + 365;
        }
        return days + (days2 - days1);
    }

    /**
     * Checks only the digit layout; matches() needs the whole string to fit, and null or empty
     * input returns false.
     */
    public static boolean checkIsLegal(String date) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        if (datePattern == null) {
            datePattern = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\d");
        }
        if (datePattern.matcher(date).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Treats the int as epoch seconds; widening to long before multiplying stops the millisecond
     * product overflowing int, which would happen past about 24.8 days.
     */
    public static DateDay from(int seconds) {
        return from(((long) seconds) * 1000);
    }

    /**
     * Zero-pads month and day so the text fits checkIsLegal, e.g. (2024, 3, 7) becomes 2024-03-07,
     * then stores the given ints so year(), month() and day() skip parsing.
     */
    public static DateDay from(int year, int month, int day) {
        String sMonth = String.valueOf(month);
        if (month < 10) {
            sMonth = "0" + sMonth;
        }
        String sDay = String.valueOf(day);
        if (day < 10) {
            sDay = "0" + day;
        }
        DateDay dateDay = from(String.format("%s-%s-%s", year, sMonth, sDay));
        dateDay.yearMonthDay = new int[]{year, month, day};
        return dateDay;
    }

    public static DateDay from(long millis) {
        return new DateDay(millis);
    }

    public static DateDay from(@NonNull String date) {
        return new DateDay(date);
    }

    public static DateDay from(@NonNull Calendar calendar) {
        return from(calendar.getTimeInMillis());
    }

    /**
     * Does nothing when the flag is unchanged; otherwise switches both week settings together,
     * keeping them paired as in the static initializer.
     */
    public static void onLocaleChanged(boolean english) {
        if (english != isEnglish) {
            isEnglish = english;
            if (isEnglish) {
                firstDayOfWeek = Calendar.SUNDAY;
                minimalDaysInFirstWeek = 1;
                return;
            }
            firstDayOfWeek = Calendar.MONDAY;
            minimalDaysInFirstWeek = 4;
        }
    }

    public static boolean sundayIsWeekStart() {
        if (firstDayOfWeek == Calendar.SUNDAY) {
            return true;
        }
        return false;
    }

    public static DateDay today() {
        return from(System.currentTimeMillis());
    }

    /**
     * Returns the cached array itself, so callers share it with this instance. If only millis is
     * known, str() fills the text first, and the split on hyphens then needs year, month and day
     * as its first three parts.
     */
    public final int[] getYearMonthDay() {
        if (this.yearMonthDay != null) {
            return this.yearMonthDay;
        }
        if (this.dateString == null) {
            str();
        }
        String[] dateStr = this.dateString.split("-");
        this.yearMonthDay = new int[]{Integer.parseInt(dateStr[0]), Integer.parseInt(dateStr[1]), Integer.parseInt(dateStr[2])};
        return this.yearMonthDay;
    }

    /**
     * Zero returns this same instance rather than a copy; any other offset gives a new
     * millis-based day.
     */
    public DateDay add(int offsetDay) {
        if (offsetDay == 0) {
            return this;
        }
        Calendar calendar = calendar();
        // The add rolls over into the next month or year. The result is millis-based and keeps this
        // time of day.
        calendar.add(Calendar.DAY_OF_YEAR, offsetDay);
        return from(calendar);
    }

    public DateDay addMonth(int offsetMonth) {
        if (offsetMonth == 0) {
            return this;
        }
        Calendar calendar = calendar();
        // Calendar clamps the day, so Jan 31 plus one month gives the last day of February.
        calendar.add(Calendar.MONTH, offsetMonth);
        return from(calendar);
    }

    public DateDay addWeek(int offsetWeek) {
        if (offsetWeek == 0) {
            return this;
        }
        Calendar calendar = calendar();
        // WEEK_OF_YEAR moves 7 days per unit.
        calendar.add(Calendar.WEEK_OF_YEAR, offsetWeek);
        return from(calendar);
    }

    public DateDay addYear(int offsetYear) {
        if (offsetYear == 0) {
            return this;
        }
        Calendar calendar = calendar();
        // Feb 29 plus one year becomes Feb 28.
        calendar.add(Calendar.YEAR, offsetYear);
        return from(calendar);
    }

    /**
     * Compares year, then month, then day, so two instances on the same day are neither after nor
     * before each other, whatever their time of day.
     */
    public boolean after(DateDay another) {
        if (year() > another.year()) {
            return true;
        }
        if (year() == another.year() && month() > another.month()) {
            return true;
        }
        if (year() == another.year() && month() == another.month() && day() > another.day()) {
            return true;
        }
        return false;
    }

    public boolean before(DateDay another) {
        if (year() < another.year()) {
            return true;
        }
        if (year() == another.year() && month() < another.month()) {
            return true;
        }
        if (year() == another.year() && month() == another.month() && day() < another.day()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new Calendar on each call, so callers may change it freely. A string- or
     * field-built day becomes local midnight and its millis are cached, so later calls take the
     * second path.
     */
    public Calendar calendar() {
        if (this.millis == Long.MIN_VALUE) {
            getYearMonthDay();
            // getInstance starts at the current moment, so every field down to milliseconds is
            // reset below.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, this.yearMonthDay[0]);
            // Calendar months are 0-based.
            calendar.set(Calendar.MONTH, this.yearMonthDay[1] - 1);
            calendar.set(Calendar.DAY_OF_MONTH, this.yearMonthDay[2]);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.millis = calendar.getTimeInMillis();
            return calendar;
        }
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(this.millis);
        return calendar2;
    }

    public int day() {
        getYearMonthDay();
        return this.yearMonthDay[2];
    }

    /**
     * Last millisecond of the stored day in local time.
     */
    public long dayEndMills() {
        Calendar calendar = calendar();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public long dayStartMills() {
        Calendar calendar = calendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The equals overloads all end in equals(DateDay), which is true for the same object or for
     * equal str() text.
     */
    public boolean equals(int year, int month, int day) {
        return equals(from(year, month, day));
    }

    public boolean equals(long millis) {
        return equals(new DateDay(millis));
    }

    /**
     * An overload rather than an override of Object.equals: identity first, then the day strings;
     * null gives false.
     */
    public boolean equals(DateDay dateDay) {
        boolean equals = super.equals(dateDay);
        if (!equals && dateDay != null) {
            return str().equals(dateDay.str());
        }
        return equals;
    }

    /**
     * True only for text in the checked digit layout that equals str() exactly, so 2024-3-7 never
     * matches.
     */
    public boolean equals(String date) {
        if (checkIsLegal(date) && str().equals(date)) {
            return true;
        }
        return false;
    }

    public boolean equals(@NonNull Calendar calendar) {
        return equals(new DateDay(calendar.getTimeInMillis()));
    }

    /**
     * Steps from the first of the month by 30, 29, 28, then 27 days and keeps the first result
     * still in this month. Example: for a 28-day February, +30, +29 and +28 land in March and +27
     * gives the 28th.
     */
    public DateDay getMonthEndDay() {
        DateDay monthStart = getMonthStartDay();
        DateDay monthEnd = null;
        for (int i = 1; i <= 4; i++) {
            monthEnd = monthStart.add(31 - i);
            if (monthEnd.year() == year() && monthEnd.month() == month()) {
                break;
            }
        }
        return monthEnd;
    }

    /**
     * Only the date fields are set, so the result keeps the current clock time of day; day 1 is
     * then forced.
     */
    public DateDay getMonthStartDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year(), month() - 1, day());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return from(calendar);
    }

    /**
     * DAY_OF_WEEK has Sunday = 1. The offset is how many days to step back to
     * firstDayOfWeek, wrapped into 0..6. Example: Monday start on a Sunday gives 1 - 2 = -1, so 6
     * days back.
     */
    public DateDay getWeekStartDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year(), month() - 1, day());
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        calendar.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
        if (offset < 0) {
            offset += 7;
        }
        // Stepping by DAY_OF_YEAR rolls over year ends, e.g. a Wednesday January 1 with Monday
        // start gives offset 4 - 2 = 2 and lands on December 30.
        calendar.add(Calendar.DAY_OF_YEAR, -offset);
        return from(calendar);
    }

    public boolean isToday() {
        return equals(today());
    }

    /**
     * DAY_OF_WEEK does not depend on the week settings applied to the Calendar, so this is true
     * only when it equals the shared firstDayOfWeek.
     */
    public boolean isWeekStartDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year(), month() - 1, day());
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        calendar.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
        if (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek == 0) {
            return true;
        }
        return false;
    }

    public int month() {
        getYearMonthDay();
        return this.yearMonthDay[1];
    }

    /**
     * Returns this day minus the given one in days, using local day-of-year, so time of day is
     * ignored. Example: 2024-01-02 against 2023-12-31 goes through countDaysBetween(2023, 2024,
     * 365, 2) and gives 2; swapped, it gives -2.
     */
    public int offsetDay(DateDay dateDay) {
        Calendar calendar1 = dateDay.calendar();
        Calendar calendar = calendar();
        int year1 = calendar1.get(Calendar.YEAR);
        int year = calendar.get(Calendar.YEAR);
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        if (year1 == year) {
            return day - day1;
        }
        if (year1 < year) {
            return countDaysBetween(year1, year, day1, day);
        }
        return -countDaysBetween(year, year1, day, day1);
    }

    /**
     * This month minus the given one, e.g. 2024-01 against 2023-11 gives 12 + (1 - 11) = 2; the
     * same-year branch is the same formula without the year term.
     */
    public int offsetMonth(DateDay dateDay) {
        if (year() == dateDay.year()) {
            return month() - dateDay.month();
        }
        return ((year() - dateDay.year()) * 12) + (month() - dateDay.month());
    }

    public int offsetWeek(DateDay dateDay) {
        Calendar calendar1 = calendar();
        Calendar calendar2 = dateDay.calendar();
        // A week-of-year below week-of-month means the date falls in week 1 of the next year, as
        // in late December; one above day-of-year means the last week of the previous year, as in
        // early January. Those cases, and different years, fall back to dividing the day distance
        // between week starts by 7.
        if (year() != dateDay.year() || calendar1.get(Calendar.WEEK_OF_YEAR) < calendar1.get(Calendar.WEEK_OF_MONTH) || calendar2.get(Calendar.WEEK_OF_YEAR) < calendar2.get(Calendar.WEEK_OF_MONTH)
                || calendar1.get(Calendar.WEEK_OF_YEAR) > calendar1.get(Calendar.DAY_OF_YEAR) || calendar2.get(Calendar.WEEK_OF_YEAR) > calendar2.get(Calendar.DAY_OF_YEAR)) {
            // Both week starts fall on firstDayOfWeek, so their day distance is a multiple of 7
            // and the division is exact.
            return getWeekStartDay().offsetDay(dateDay.getWeekStartDay()) / 7;
        }
        // Within one year, e.g. week 10 against week 7 gives 3.
        return calendar1.get(Calendar.WEEK_OF_YEAR) - calendar2.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Computed once from millis and cached; a string-built instance returns its input.
     */
    public String str() {
        if (this.dateString != null) {
            return this.dateString;
        }
        this.dateString = TimeUtil.formatDateTime(this.millis, TimeUtil.PATTERN_YMD);
        return this.dateString;
    }

    /**
     * Uses timeInMillis(), so a string-built day formats at its local midnight.
     */
    public String str(String pattern) {
        return TimeUtil.formatDateTime(timeInMillis(), pattern);
    }

    /**
     * A string-built day reports hour, minute and second as 0, since calendar() puts it at
     * midnight.
     */
    public Time time() {
        Calendar calendar = calendar();
        Time time = new Time();
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.minute = calendar.get(Calendar.MINUTE);
        time.second = calendar.get(Calendar.SECOND);
        return time;
    }

    public long timeInMillis() {
        if (this.millis != Long.MIN_VALUE) {
            return this.millis;
        }
        // Called only so that it fills millis.
        calendar();
        return this.millis;
    }

    @Override
    public String toString() {
        return str();
    }

    public DateDay tomorrow() {
        return add(1);
    }

    public int year() {
        getYearMonthDay();
        return this.yearMonthDay[0];
    }

    public DateDay yesterday() {
        return add(-1);
    }

    /**
     * Holder for a 24-hour clock time filled by time().
     */
    public static class Time {
        public int hour;
        public int minute;
        public int second;

        @Override
        public String toString() {
            return "<hour: " + this.hour + ", minute: " + this.minute + ", second: " + this.second + '>';
        }
    }
}
