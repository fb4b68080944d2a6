/*
 * Builds the birthday date dialog: the preset date comes from the arguments, the listener from
 * setCallBack, and the latest selectable date is now minus 18 years plus leap days.
 */
package de.dordefen.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import de.dordefen.helper.LeapYear;

import java.util.Date;

/**
 * Erstellt das Auswahldialog für einen Geburtstag
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Saved in onAttach and used by onCreateDialog, so the dialog can only be built after the
     * fragment is attached.
     */
    private Context context;

    private final String TAG = getClass().getName();
    private int year;
    private int month;
    private int day;

    private DatePickerDialog.OnDateSetListener ondateSet;

    public DatePickerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        this.ondateSet = ondate;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Missing keys read as 0 from the bundle.
        year = args.getInt("year");
        month = args.getInt("month");
        day = args.getInt("day");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.context;

        // Maximaldatum: heute minus 18 Jahre (inkl. Schaltjahre)
        LeapYear leapYear           = new LeapYear();
        // One day is 86,400,000 ms, and 18 years of 365 days is 567,648,000,000 ms.
        long leapYearDays           = 60 * 60 * 24 * 1000;
        long year18                 = 18L * 60 * 60 * 24 * 365 * 1000;
        // Uses the preset year from the arguments, not the current year, as the input to the leap
        // year count.
        int countOfLeapyears        = leapYear.getCountOfLeapYears(year-18);
        long mils                   = (long) countOfLeapyears * leapYearDays;
        long minusYear18            = year18 + mils;

        /* Auf betroffenen Samsung-Geräten wird ein eigenes Dialog-Theme verwendet */
        if (isBrokenSamsungDevice()) {
            // Manufacturer samsung with SDK 21 to 22 inclusive gets a Material light alert dialog
            // theme.
            context = new ContextThemeWrapper(this.context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, ondateSet, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        Date currentDate = new Date();
        mils = currentDate.getTime();
        // The max date is the current time minus the combined offset, in milliseconds.
        datePicker.setMaxDate(mils - minusYear18);

        return datePickerDialog;
    }

    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    private static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }
}
