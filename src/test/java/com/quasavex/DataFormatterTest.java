package com.quasavex;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.internal.measurement.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

// Regeln der Datenformatierung, die der Decoder auf jedes Ergebnis anwendet (Parameter 810/804 und 811/803..808)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeLib.class)
public class DataFormatterTest
{
    private final DataFormatter formatter = DataFormatter.instance;

    @Before
    public void setContext()
    {
        AppContext.context = ApplicationProvider.getApplicationContext();
    }

    @Test
    public void formattingIsSwitchedOnOnlyForStringsLongerThanOneCharacter()
    {
        formatter.setDataFormatting(" x ");
        assertEquals(0, NativeLib.sharedInstance.CRD_Get(1, 810, 0));
        assertEquals(0, AppContext.getIntSettingFromPref("CDSDK_PERF_DataFormatting_Enable", -1));

        formatter.setDataFormatting("<Daten>");
        assertEquals(1, NativeLib.sharedInstance.CRD_Get(1, 810, 0));
        assertEquals("<Daten>", LicenseManager.getSetting("CDSDK_PERF_DataFormatting_String", ""));
    }

    @Test
    public void formatOptionPicksTheDecoderModeAndKeepsItsString()
    {
        formatter.setFormatOption("ABC", 4);
        assertEquals(4, NativeLib.sharedInstance.CRD_Get(1, 811, 0));
        assertEquals(4, AppContext.getIntSettingFromPref("cdsdk_format_output_option_validation", -1));
        assertEquals("ABC", LicenseManager.getSetting("CDSDK_PERF_StrMatchReplace_String", ""));

        formatter.setFormatOption(null, 1);
        assertEquals(0, NativeLib.sharedInstance.CRD_Get(1, 811, 0));
    }
}
