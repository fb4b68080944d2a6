/*
 * Counts the leap years from a start year up to the current calendar year, and tests single years
 * with the Gregorian rule.
 */
package de.dordefen.helper;

import java.util.Calendar;

public class LeapYear
{
    private final String TAG = getClass().getName();

    public LeapYear()
    {

    }

    public int getCountOfLeapYears(int startYear)
    {
        int aktuellesJahr = Calendar.getInstance().get(Calendar.YEAR);

        if (startYear > aktuellesJahr)
        {
            return 0;
        }

        int counter = 0;
        // Counts from startYear inclusive to the current year exclusive, so a start equal to the
        // current year returns 0.
        for (int i = startYear; i != aktuellesJahr; i++)
        {
            if (isLeapYear(i))
            {
                counter++;
            }
        }
        return counter;
    }

    public static boolean isLeapYear(int year)
    {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }
}
