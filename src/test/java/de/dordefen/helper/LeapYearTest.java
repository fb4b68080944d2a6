/*
 * Checks LeapYear against the Gregorian rules, and checks its count of leap years from a given
 * year up to, but not including, the current year.
 */
package de.dordefen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class LeapYearTest
{
    @Test
    public void schaltjahrRegeln()
    {
        assertTrue(LeapYear.isLeapYear(2024));
        assertFalse(LeapYear.isLeapYear(2023));
        // 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
        // 400, so it is one.
        assertFalse(LeapYear.isLeapYear(1900));
        assertTrue(LeapYear.isLeapYear(2000));
    }

    @Test
    public void zaehltSchaltjahreBisOhneDasAktuelleJahr()
    {
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        int erwartet = 0;
        // Counts the expected value with the same rule over the eight years before the current
        // one; the current year itself is excluded by the strict bound.
        for (int i = jahr - 8; i < jahr; i++)
        {
            if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)
            {
                erwartet++;
            }
        }
        assertEquals(erwartet, new LeapYear().getCountOfLeapYears(jahr - 8));
        // A start year after the current year yields zero.
        assertEquals(0, new LeapYear().getCountOfLeapYears(jahr + 1));
    }
}
