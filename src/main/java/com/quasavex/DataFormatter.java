/*
 * Sends output-formatting settings to the shared native library and mirrors each one in
 * preferences. Text settings go through one pattern: the string becomes a direct buffer through
 * BarcodeConfig.toDirectBuffer and is copied into a fresh direct buffer held in a field. That copy
 * is flipped, handed to CRD_Set under a per-feature code, then cleared. Parsing modes are chosen
 * by an ordinal, and each mode writes the same number to the validation preference and to native
 * code 811. The single shared instance is built while the class loads.
 */
package com.quasavex;

import android.text.TextUtils;

import com.google.android.gms.internal.measurement.AppContext;
import util.DriverTypeMapper;

import java.nio.ByteBuffer;

public final class DataFormatter {
    public static DataFormatter cachedInstance = null;
    public static final DataFormatter instance;
    public NativeLib nativeLib;
    /**
     * Each buffer keeps the last copy sent for its feature. It is replaced on every call to the
     * matching setter.
     */
    public ByteBuffer dataFormattingBuffer;
    public ByteBuffer dlParsingBuffer;
    public ByteBuffer strMatchReplaceBuffer;
    public ByteBuffer gs1Buffer;
    public ByteBuffer udiBuffer;
    public ByteBuffer isoBuffer;
    public ByteBuffer dlParsingAltBuffer;

    static {
        synchronized(DataFormatter.class) {
            // Runs during class initialization, so a new formatter is always built and bound to
            // the shared native library here.
            if (cachedInstance == null) {
                DataFormatter dataFormatter = new DataFormatter();
                if (dataFormatter.nativeLib == null) {
                    dataFormatter.nativeLib = NativeLib.sharedInstance;
                }

                cachedInstance = dataFormatter;
            }

            instance = cachedInstance;
        }
    }


    /**
     * The saved preference is used as an index; 0 is the default and selects the first entry. An
     * index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static int getVerificationType() {
        // The stored preference is an index into the verification types
        int index = AppContext.getIntSettingFromPref("CDSDK_PERF_VERIFICATION_TYPE_INT", 0);
        return DriverTypeMapper.ordinals(3)[index];
    }

    /**
     * Writes 0 to native codes 359 through 362, one call per code.
     */
    public void resetRawOutputs() {
        this.nativeLib.CRD_Set(1, 359, 0);
        this.nativeLib.CRD_Set(1, 360, 0);
        this.nativeLib.CRD_Set(1, 361, 0);
        this.nativeLib.CRD_Set(1, 362, 0);
    }

    public void setDataFormatting(String formatStr) {
        // The check passes only when the trimmed text has at least two characters. For example " a
        // " trims to length 1 and disables formatting, while "ab" enables it. The untrimmed string
        // is what gets saved.
        if (formatStr != null && !formatStr.trim().equals("") && formatStr.trim().length() > 1) {
            AppContext.saveIntSettingToPref("CDSDK_PERF_DataFormatting_Enable", 1);
            AppContext.saveStringSettingToPref("CDSDK_PERF_DataFormatting_String", formatStr);
            this.nativeLib.CRD_Set(1, 810, 1);
            ByteBuffer formattingBuffer = BarcodeConfig.toDirectBuffer(formatStr.toCharArray());
            this.dataFormattingBuffer = ByteBuffer.allocateDirect(formattingBuffer.capacity());
            this.dataFormattingBuffer.put(formattingBuffer);
            // flip sets the limit to the bytes just copied, so CRD_Set sees exactly the formatted
            // string from position 0.
            this.dataFormattingBuffer.flip();
            this.nativeLib.CRD_Set(1, 804, this.dataFormattingBuffer);
            // clear resets only position and limit; the bytes stay and the buffer remains
            // referenced by the field.
            this.dataFormattingBuffer.clear();
        } else {
            AppContext.saveIntSettingToPref("CDSDK_PERF_DataFormatting_Enable", 0);
            AppContext.saveStringSettingToPref("CDSDK_PERF_DataFormatting_String", "");
            this.nativeLib.CRD_Set(1, 810, 0);
        }
    }

    public void setFormatOption(String optionString, int optionType) {
        // Null or empty becomes "", so toDirectBuffer always gets a char array, even for modes
        // that ignore it.
        if (TextUtils.isEmpty(optionString)) {
            optionString = "";
        }

        ByteBuffer strBuffer = BarcodeConfig.toDirectBuffer(optionString.toCharArray());
        // Ordinals 1 and 2 both save the driver-license string key and send it under code 803,
        // differing only in the 811 value, 1 or 2. From ordinal 3 on, the stored mode skips 3:
        // ordinal 3 saves and sends 4, ordinal 6 saves and sends 7.
        switch(DriverTypeMapper.ordinal(optionType)) {
            // Turns parsing off: the validation preference and code 811 are both set to 0, and the
            // buffer built above is not used.
            case 0:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 0);
                this.nativeLib.CRD_Set(1, 811, 0);
                break;
            case 1:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 1);
                AppContext.saveStringSettingToPref("CDSDK_PERF_DataParsing_DLParsing_String", optionString);
                this.dlParsingBuffer = ByteBuffer.allocateDirect(strBuffer.capacity());
                this.dlParsingBuffer.put(strBuffer);
                this.dlParsingBuffer.flip();
                this.nativeLib.CRD_Set(1, 811, 1);
                this.nativeLib.CRD_Set(1, 803, this.dlParsingBuffer);
                this.dlParsingBuffer.clear();
                break;
            case 2:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 2);
                AppContext.saveStringSettingToPref("CDSDK_PERF_DataParsing_DLParsing_String", optionString);
                this.dlParsingAltBuffer = ByteBuffer.allocateDirect(strBuffer.capacity());
                this.dlParsingAltBuffer.put(strBuffer);
                this.dlParsingAltBuffer.flip();
                this.nativeLib.CRD_Set(1, 811, 2);
                this.nativeLib.CRD_Set(1, 803, this.dlParsingAltBuffer);
                this.dlParsingAltBuffer.clear();
                break;
            case 3:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 4);
                AppContext.saveStringSettingToPref("CDSDK_PERF_StrMatchReplace_String", optionString);
                this.strMatchReplaceBuffer = ByteBuffer.allocateDirect(strBuffer.capacity());
                this.strMatchReplaceBuffer.put(strBuffer);
                this.strMatchReplaceBuffer.flip();
                this.nativeLib.CRD_Set(1, 811, 4);
                this.nativeLib.CRD_Set(1, 805, this.strMatchReplaceBuffer);
                this.strMatchReplaceBuffer.clear();
                break;
            case 4:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 5);
                AppContext.saveStringSettingToPref("CDSDK_PERF_GS1Parsing_String", optionString);
                this.gs1Buffer = ByteBuffer.allocateDirect(strBuffer.capacity());
                this.gs1Buffer.put(strBuffer);
                this.gs1Buffer.flip();
                this.nativeLib.CRD_Set(1, 811, 5);
                this.nativeLib.CRD_Set(1, 806, this.gs1Buffer);
                this.gs1Buffer.clear();
                break;
            case 5:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 6);
                AppContext.saveStringSettingToPref("CDSDK_PERF_UDIParsing_String", optionString);
                this.udiBuffer = ByteBuffer.allocateDirect(strBuffer.capacity());
                this.udiBuffer.put(strBuffer);
                this.udiBuffer.flip();
                this.nativeLib.CRD_Set(1, 811, 6);
                this.nativeLib.CRD_Set(1, 807, this.udiBuffer);
                this.udiBuffer.clear();
                break;
            case 6:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 7);
                AppContext.saveStringSettingToPref("CDSDK_PERF_ISOParsing_String", optionString);
                this.isoBuffer = ByteBuffer.allocateDirect(strBuffer.capacity());
                this.isoBuffer.put(strBuffer);
                this.isoBuffer.flip();
                this.nativeLib.CRD_Set(1, 811, 7);
                this.nativeLib.CRD_Set(1, 808, this.isoBuffer);
                this.isoBuffer.clear();
                break;
            // Unknown ordinals behave like ordinal 0 and turn parsing off.
            default:
                AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", 0);
                this.nativeLib.CRD_Set(1, 811, 0);
        }
    }
}
