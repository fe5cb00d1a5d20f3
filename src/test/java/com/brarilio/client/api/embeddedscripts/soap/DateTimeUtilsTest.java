/*
 * Checks DateTimeUtils in four ways. It round-trips ISO 8601 timestamps, dates and times, and
 * shifts +hh:mm and -hh:mm offsets to UTC, carrying the date across midnight. It runs two
 * formatters on separate threads at once and counts any wrong or failed result. It also checks
 * which suffix forms the three recognising methods accept.
 */
package com.brarilio.client.api.embeddedscripts.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateTimeUtilsTest {

    @Test
    public void formatsAndParsesBack() throws Exception {
        Date stamp = DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T03:04:05.678Z");
        String text = DateTimeUtils.timeStampToISO8601String(stamp);
        // Parsing accepts a trailing Z, but formatting leaves it off. Parsing the text without Z
        // gives the same instant, so a string with no suffix is read as UTC.
        assertEquals("2020-01-02T03:04:05.678", text);
        assertEquals(stamp, DateTimeUtils.ISO8601StringToTimeStamp(text));

        Date day = DateTimeUtils.ISO8601StringToDate("2020-01-02");
        assertEquals("2020-01-02", DateTimeUtils.dateToISO8601String(day));

        Date time = DateTimeUtils.ISO8601StringToTime("03:04:05.678Z");
        assertEquals("03:04:05.678", DateTimeUtils.timeToISO8601String(time));
        assertEquals(time, DateTimeUtils.ISO8601StringToTime("03:04:05.678"));
    }

    @Test
    public void offsetsShiftToUtcAndCarryTheDay() throws Exception {
        // +02:00 subtracts two hours: 03:04 becomes 01:04 UTC.
        assertEquals(DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T01:04:05.000Z"),
                DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T03:04:05.000+02:00"));
        // -02:00 adds two hours and crosses midnight: 23:30 on Jan 1 becomes 01:30 on Jan 2.
        assertEquals(DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T01:30:00.000Z"),
                DateTimeUtils.ISO8601StringToTimeStamp("2020-01-01T23:30:00.000-02:00"));
        // Half-hour offsets count too: 13:15 minus 1:30 gives 11:45.
        assertEquals(DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T11:45:00.000Z"),
                DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T13:15:00.000+01:30"));
        assertEquals(DateTimeUtils.ISO8601StringToTime("01:04:05.000Z"),
                DateTimeUtils.ISO8601StringToTime("03:04:05.000+02:00"));
        // Times alone shift the same way: 10:00 at -05:00 is 15:00 UTC.
        assertEquals(DateTimeUtils.ISO8601StringToTime("15:00:00.000Z"),
                DateTimeUtils.ISO8601StringToTime("10:00:00.000-05:00"));
    }

    @Test
    public void twoThreadsConvertAtOnce() throws Exception {
        final Date stamp = DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T03:04:05.678");
        final int[] wrong = {0};
        // The other thread formats only the date while this thread formats the full stamp. Every
        // mismatch or exception is counted, and the count must stay 0.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 100000; i++) {
                try {
                    if (!"2020-01-02".equals(DateTimeUtils.dateToISO8601String(stamp))) wrong[0]++;
                } catch (RuntimeException e) {
                    wrong[0]++;
                }
            }
        });
        other.start();
        for (int i = 0; i < 100000; i++)
            assertEquals("2020-01-02T03:04:05.678", DateTimeUtils.timeStampToISO8601String(stamp));
        other.join();
        assertEquals(0, wrong[0]);
    }

    @Test
    public void recognisesEachSuffixForm() {
        assertTrue(DateTimeUtils.isISO8601TimeString("03:04:05.000"));
        assertTrue(DateTimeUtils.isISO8601TimeString("03:04:05.000Z"));
        assertTrue(DateTimeUtils.isISO8601TimeString("03:04:05.000+02:00"));
        assertTrue(DateTimeUtils.isISO8601TimeString("03:04:05.000-02:00"));
        // A leading sign is rejected; offsets are only recognised as a suffix.
        assertFalse(DateTimeUtils.isISO8601TimeString("+03:04:05.000"));
        assertFalse(DateTimeUtils.isISO8601TimeString("2020-01-02"));
        assertTrue(DateTimeUtils.isISO8601DateTimeString("2020-01-02T03:04:05.000"));
        assertTrue(DateTimeUtils.isISO8601DateTimeString("2020-01-02T03:04:05.000-02:00"));
        assertFalse(DateTimeUtils.isISO8601DateTimeString("2020-01-02"));
        assertTrue(DateTimeUtils.isISO8601DateString("2020-01-02"));
        assertFalse(DateTimeUtils.isISO8601DateString("03:04:05.000"));
    }
}
