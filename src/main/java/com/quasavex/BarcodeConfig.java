/*
 * Maps saved scanner settings and single option changes onto decoder parameters, and also holds
 * small helpers for camera sizes, text and byte data. configureSymbologies reads a bit mask and
 * adds one Symbology per recognised bit to a set. For each one, it either sends the saved
 * preference values through that symbology's own nativeLib with CRD_Set, or calls its disable
 * method and writes defaults back. setBarcodeOption takes a numeric option code as a string, can
 * save the value under that code's preference key, and sends it to the shared NativeLib with
 * setParameter. The ids passed to CRD_Set match option codes in setBarcodeOption, so both paths
 * drive the same decoder setting through the same preference keys.
 */
package com.quasavex;

import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.util.Size;

import app.camera.scan.CameraDriver;
import app.camera.scan.Symbology;
import app.camera.scan.SymbologySwitchMap;

import util.DriverTypeMapper;
import com.google.android.gms.internal.measurement.AppContext;
import com.google.android.gms.internal.measurement.G2_2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Has only static members and is declared abstract, so callers use it through the class name and
 * never create an instance.
 */
public abstract class BarcodeConfig {

    /**
     * Log tag for this class's Log calls; its text is the simple name of BarcodeDecoder, not of
     * this class, so these messages appear under that tag in logcat.
     */
    public static final String logTag = BarcodeDecoder.class.getSimpleName();

    static {
        // The license file path is built here but not kept.
        new File(Environment.getExternalStorageDirectory() + "/" + "LicenseFile.v2c");
    }

    /**
     * Passes code through DriverTypeMapper.ordinal and then the orientationMap table, and turns a
     * table entry of 1 to 4 into a fixed 16:9 size, from 3840x2160 down to 640x360. Any other
     * entry logs an error and returns a 0x0 Size rather than null, so callers that must detect
     * failure check for zero width or height.
     */
    public static Size getResolutionSize(int code) {
        // The mapped ordinal indexes the array directly; an ordinal outside the array's bounds
        // throws ArrayIndexOutOfBoundsException instead of reaching the default branch.
        switch (SymbologySwitchMap.orientationMap[DriverTypeMapper.ordinal(code)]) {
            case 1: {
                return new Size(3840, 2160);
            }
            case 2: {
                return new Size(1920, 1080);
            }
            case 3: {
                return new Size(1280, 720);
            }
            case 4: {
                return new Size(640, 360);
            }

            default: {
                // The message appends whatever string G2_2.n returns for the incoming code, not
                // the table entry that missed every case.
                Log.e(logTag, "Unknown value for resolution: ".concat(G2_2.n(code)));
                return new Size(0, 0);
            }
        }
    }

    /**
     * Scores each preview size the camera reports by the sum of its absolute width and height
     * differences from the target, and returns the lowest scorer as an android.util.Size. For a
     * 1280x720 target with 1280x960 (score 240) and 1024x768 (score 256 + 48 = 304) on offer, it
     * returns 1280x960. A null camera, or one that reports no sizes, yields null.
     */
    public static Size findClosestPreviewSize(Camera camera, int targetWidth, int targetHeight) {
        if (camera == null) {
            return null;
        }

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // Rejecting a null or empty list here keeps closestSize non-null at the final return,
        // because the first size in a non-empty list always scores below the starting
        // Double.MAX_VALUE.
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() == 0) {
            return null;
        }

        Camera.Size closestSize = null;
        double closestDiff = Double.MAX_VALUE;

        for (Camera.Size size : supportedPreviewSizes) {
            int width = size.width;
            int height = size.height;


            // Only raw pixel differences count; aspect ratio is never compared, so a size of a
            // different shape can win if its sides are numerically closer.
            double diff = Math.abs(height - targetHeight) + Math.abs(width - targetWidth);
            // Strict less-than keeps the earliest size on a tie: against 1280x720, both 1300x720
            // and 1260x720 score 20, and whichever the camera lists first is kept.
            if (diff < closestDiff) {
                closestSize = size;
                closestDiff = diff;
            }
        }

        // Copies the winning Camera.Size into the android.util.Size type that the other helpers
        // here take and return.
        return new Size(closestSize.width, closestSize.height);
    }

    /**
     * Swaps width and height when the controller reports a display orientation of 90 or 270, so
     * 1920x1080 becomes 1080x1920; 0, 180 and any other value keep the order. Both branches build
     * a new Size, and a null target returns null before the controller is read.
     */
    public static Size getOrientedSize(Size targetSize, CameraDriver controller) {
        if (targetSize == null) {
            return null;
        }

        int displayOrientation = controller.getDisplayOrientation();
        return ((displayOrientation == 90) || (displayOrientation == 270))
                ? new Size(targetSize.getHeight(), targetSize.getWidth())
                : new Size(targetSize.getWidth(), targetSize.getHeight());
    }

    /**
     * Maps mode through DriverTypeMapper.ordinal and the modeMap table to one of four fixed names;
     * any other table entry yields "disable". setBarcodeOption calls this with 1 for the off state
     * and 2 to 5 for the on states of options 359 to 362 and saves the returned string, so these
     * names are the values stored in preferences.
     */
    public static String getDotPeenModeName(int mode) {
        switch (SymbologySwitchMap.modeMap[DriverTypeMapper.ordinal(mode)]) {
            case 1: {
                return "dotPeenDarkOnLight";
            }
            case 2: {
                return "dotPeenLightOnDark";
            }
            case 3: {
                return "laserChemEtch";
            }
            case 4: {
                return "dotpeenAndEtch";
            }

            default: {
                return "disable";
            }
        }
    }

    /**
     * Decodes with the charset named "ASCII", which Java resolves to US-ASCII; bytes above 0x7F
     * become the replacement character, not an exception. If that charset name were rejected, the
     * catch falls back to the platform default charset. A null array throws NullPointerException
     * from the String constructor.
     */
    public static String decodeAscii(byte[] bytes) {
        try {
            return new String(bytes, "ASCII");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * Narrows each char to one byte by a plain cast, keeping only the low eight bits: 'A' (65)
     * stays 65, and a char of value 321 also becomes 65. The result is a direct buffer sized
     * exactly to the input, holding the bytes in input order; an empty array gives an empty
     * buffer.
     */
    public static ByteBuffer toDirectBuffer(char[] data) {
        byte[] dataBytes = new byte[data.length];
        for (int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = (byte) data[i];
        }
        // allocateDirect places the bytes in memory outside the garbage-collected heap, the kind
        // of buffer native code can address directly.
        ByteBuffer buffer = ByteBuffer.allocateDirect(dataBytes.length);
        // put leaves the position at the end of the data, so without the rewind that follows, a
        // reader would see zero remaining bytes; the rewind is called through the Buffer type and
        // resets position to 0 with limit equal to the length.
        buffer.put(dataBytes);
        ((Buffer) buffer).rewind();
        return buffer;
    }

    /**
     * Returns, in ascending order, the index of each occurrence of c that lies outside a
     * double-quoted span. Each double quote toggles the quoted state and no escape is recognised,
     * so for the text a,"b,c",d and c set to a comma the result is [1, 7]. The raw list holds
     * boxed Integer values, and an unclosed quote hides every later match.
     */
    public static ArrayList indexOfUnquoted(String text, char c) {
        char[] chars = text.toCharArray();
        ArrayList indexOf = new ArrayList();
        boolean inQuotes = false;
        for (int i = 0; i < chars.length; i++) {
            char character = chars[i];
            // The toggle runs before the match test, so if c is itself a double quote, a quote
            // that opens a span is not recorded while one that closes a span is.
            if (character == '\"') {
                if (inQuotes == true) {
                    inQuotes = false;
                } else {
                    inQuotes = true;
                }
            }
            if (character == c && inQuotes == false) {
                indexOf.add(i);
            }
        }
        return indexOf;
    }

    /**
     * Treats symbologies as a bit mask, and for each set bit with a case (bits 0 to 5, 7 to 9 and
     * 11 to 24) adds the matching Symbology to the returned set and configures its decoder. With
     * enableSymbologies true it reads saved preferences and sends them through CRD_Set; with it
     * false it calls the symbology's disable method and, where extra options exist, writes their
     * defaults to both preferences and decoder. Example: 9 (binary 1001) selects code11 and
     * msiPlessey.
     */
    public static HashSet configureSymbologies(int symbologies, boolean enableSymbologies) {
        HashSet prioritizedSVC = new HashSet();
        // The binary string's length only bounds the loop at the highest set bit: 0 gives "0" and
        // an empty set, 9 gives four passes, and a negative mask gives 32 characters, so every bit
        // up to 31 is examined.
        String binSymbologies = Integer.toBinaryString(symbologies);
        for (int i = 0; i < binSymbologies.length(); ++i) {
            int baseNum = 1;
            // Each bit is tested on the int itself, not on the string's characters. Bits 6 and 10,
            // and any bit above 24, have no case in the switch and are skipped without touching
            // the set.
            if ((symbologies & (baseNum << i)) == 0) {
                continue;
            }

            switch (i) {
                case 0: {
                    // The symbology goes into the set whether it is being enabled or disabled, so
                    // the returned set reflects the mask, not which decoders end up switched on.
                    prioritizedSVC.add(Symbology.code11);
                    if (enableSymbologies) {
                        NativeLib nativeLib = Code11Symbology.nativeLib;
                        // Only a saved value of exactly 1 enables; any other stored number, or the
                        // missing-key default 0, sends 0. Id 140 is the same code that
                        // setBarcodeOption's "140" case handles, and that case writes this same
                        // key.
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Code11_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 140, enabled);

                        //Strip Checksum
                        nativeLib.CRD_Set(1, 249, AppContext.getIntSettingFromPref("CDSDK_SYM_Code11_StripChecksum", 0) == 1 ? 1 : 0);
                        //Checksum
                        int checksum = AppContext.getIntSettingFromPref("CDSDK_SYM_Code11_Checksum", 0);
                        // A saved checksum setting n of 0, 1 or 2 is sent as
                        // DriverTypeMapper.ordinal(n + 1); any other stored value sends the same
                        // as 0, so an out-of-range preference never reaches the decoder as itself.
                        switch (checksum) {
                            case 0: {
                                nativeLib.CRD_Set(1, 239, DriverTypeMapper.ordinal(1));
                                break;
                            }
                            case 1: {
                                nativeLib.CRD_Set(1, 239, DriverTypeMapper.ordinal(2));
                                break;
                            }
                            case 2: {
                                nativeLib.CRD_Set(1, 239, DriverTypeMapper.ordinal(3));
                                break;
                            }

                            default: {
                                nativeLib.CRD_Set(1, 239, DriverTypeMapper.ordinal(1));
                                break;
                            }
                        }
                    } else {
                        // disableCode11 runs first, then strip checksum (id 249) and checksum (id
                        // 239) are each set to 0, in preferences before the decoder, so the next
                        // enable pass reads back the same zeros. The enable preference itself is
                        // not written here.
                        Code11Symbology.disableCode11();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Code11_StripChecksum", 0);
                        Code11Symbology.nativeLib.CRD_Set(1, 249, 0);
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Code11_Checksum", 0);
                        Code11Symbology.nativeLib.CRD_Set(1, 239, 0);
                    }

                    break;
                }
                // Code 32 shows the simplest pattern, shared by most cases: on enable, read one
                // Enable key and send 1 or 0 on its id; on disable, only call the symbology's
                // disable method, with no preference written.
                case 1: {
                    prioritizedSVC.add(Symbology.code32);
                    if (enableSymbologies) {
                        NativeLib nativeLib = Code32Symbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Code32_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 141, enabled);
                    } else {
                        Code32Symbology.disableCode32();
                    }
                    break;
                }
                case 2: {
                    prioritizedSVC.add(Symbology.plessey);
                    if (enableSymbologies) {
                        NativeLib nativeLib = PlesseySettings.nativeLib;
                        // Plessey uses id 142; like Code 32, it has no extra options read or
                        // reset.
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Plessey_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 142, enabled);
                    } else {
                        PlesseySettings.disablePlessey();
                    }
                    break;
                }
                case 3: {
                    prioritizedSVC.add(Symbology.msiPlessey);
                    if (enableSymbologies) {
                        NativeLib nativeLib = MsiPlesseySettings.nativeLib;
                        //Enable MsiPlessey
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_MSIPlessey_Enable", 0) == 1 ? 1 : 0;
                        // MSI Plessey has the most options here: enable 143, strip checksum 242,
                        // minimum length 511 and checksum 241, each matching a setBarcodeOption
                        // code that writes the same key.
                        nativeLib.CRD_Set(1, 143, enabled);
                        //MSIPlessey_StripChecksum
                        nativeLib.CRD_Set(1, 242, AppContext.getIntSettingFromPref("CDSDK_SYM_MSIPlessey_StripChecksum", 0) == 1 ? 1 : 0);
                        //MSIPlessey_MinimumLength
                        int spinner2_3 = AppContext.getIntSettingFromPref("CDSDK_SYM_MSIPlessey_MinimumLength", 1);
                        // The minimum length is sent as stored, with no range check, and defaults
                        // to 1 when unset; the disable path restores this same value of 1.
                        nativeLib.CRD_Set(1, 511, spinner2_3);
                        //MSIPlessey_Checksum
                        int checksum = AppContext.getIntSettingFromPref("CDSDK_SYM_MSIPlessey_Checksum", 0);
                        // MSI Plessey accepts four checksum settings, 0 to 3, sent as ordinal(1)
                        // to ordinal(4); any other stored value falls back to ordinal(1), like
                        // setting 0.
                        switch (checksum) {
                            case 0: {
                                nativeLib.CRD_Set(1, 241, DriverTypeMapper.ordinal(1));
                                break;
                            }
                            case 1: {
                                nativeLib.CRD_Set(1, 241, DriverTypeMapper.ordinal(2));
                                break;
                            }
                            case 2: {
                                nativeLib.CRD_Set(1, 241, DriverTypeMapper.ordinal(3));
                                break;
                            }
                            case 3: {
                                nativeLib.CRD_Set(1, 241, DriverTypeMapper.ordinal(4));
                                break;
                            }

                            default: {
                                nativeLib.CRD_Set(1, 241, DriverTypeMapper.ordinal(1));
                                break;
                            }
                        }
                    } else {
                        // Resets minimum length to 1 and strip checksum and checksum to 0, writing
                        // each preference before its decoder parameter so that preferences and
                        // decoder agree once this returns.
                        MsiPlesseySettings.disableMsiPlessey();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_MinimumLength", 1);
                        MsiPlesseySettings.nativeLib.CRD_Set(1, 511, 1);
                        AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_StripChecksum", 0);
                        MsiPlesseySettings.nativeLib.CRD_Set(1, 242, 0);
                        AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_Checksum", 0);
                        MsiPlesseySettings.nativeLib.CRD_Set(1, 241, 0);
                    }
                    break;
                }
                case 4: {
                    prioritizedSVC.add(Symbology.telepen);
                    if (enableSymbologies) {
                        NativeLib nativeLib = TelepenSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Telepen_Enable", 0) == 1 ? 1 : 0;
                        // Telepen is enable-only, on id 144.
                        nativeLib.CRD_Set(1, 144, enabled);
                    } else {
                        TelepenSettings.disableTelepen();
                    }
                    break;
                }
                case 5: {
                    prioritizedSVC.add(Symbology.trioptic);
                    if (enableSymbologies) {
                        NativeLib nativeLib = TriopticSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Trioptic_Enable", 0) == 1 ? 1 : 0;
                        // Trioptic enable is id 145 and strip start/stop is id 262, the code
                        // setBarcodeOption's "262" case also writes.
                        nativeLib.CRD_Set(1, 145, enabled);
                        //Trioptic_StripStartStopChar
                        nativeLib.CRD_Set(1, 262, AppContext.getIntSettingFromPref("CDSDK_SYM_Trioptic_StripStartStopChar", 1) == 1 ? 1 : 0);

                    } else {
                        // The strip start/stop preference is read with a default of 1 on enable
                        // but written as 0 here, so after a disable the stored 0 replaces that
                        // default on the next enable pass.
                        TriopticSettings.disableTrioptic();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Trioptic_StripStartStopChar", 0);
                        TriopticSettings.nativeLib.CRD_Set(1, 262, 0);
                    }
                    break;
                }
                case 7: {
                    // With no case for bit 6, Matrix 2 of 5 sits on bit 7 and uses enable id 147.
                    prioritizedSVC.add(Symbology.matrix2of5);
                    if (enableSymbologies) {
                        NativeLib nativeLib = Matrix2Of5Settings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Matrix2Of5_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 147, enabled);
                        //Matrix2of5_Checksum
                        int checksum = AppContext.getIntSettingFromPref("CDSDK_SYM_Matrix2Of5_Checksum", 0);
                        // Same three-way checksum mapping as Code 11, on id 516: settings 0 to 2
                        // become ordinal(1) to ordinal(3), anything else ordinal(1).
                        switch (checksum) {
                            case 0: {
                                nativeLib.CRD_Set(1, 516, DriverTypeMapper.ordinal(1));
                                break;
                            }
                            case 1: {
                                nativeLib.CRD_Set(1, 516, DriverTypeMapper.ordinal(2));
                                break;
                            }
                            case 2: {
                                nativeLib.CRD_Set(1, 516, DriverTypeMapper.ordinal(3));
                                break;
                            }

                            default: {
                                nativeLib.CRD_Set(1, 516, DriverTypeMapper.ordinal(1));
                                break;
                            }
                        }
                    } else {
                        // Only the checksum has a value to reset here, set to 0 in preferences and
                        // then on id 516.
                        Matrix2Of5Settings.disableMatrix2Of5();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Matrix2Of5_Checksum", 0);
                        Matrix2Of5Settings.nativeLib.CRD_Set(1, 516, 0);
                    }
                    break;
                }
                case 8: {
                    prioritizedSVC.add(Symbology.straight2of5);
                    if (enableSymbologies) {
                        NativeLib nativeLib = Straight2Of5Settings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Straight2Of5_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 148, enabled);
                        //Straight2of5_Checksum
                        int checksum = AppContext.getIntSettingFromPref("CDSDK_SYM_Straight2Of5_Checksum", 0);
                        // Straight 2 of 5 checksum goes to id 514 with the same mapping and
                        // fallback as Matrix 2 of 5.
                        switch (checksum) {
                            case 0: {
                                nativeLib.CRD_Set(1, 514, DriverTypeMapper.ordinal(1));
                                break;
                            }
                            case 1: {
                                nativeLib.CRD_Set(1, 514, DriverTypeMapper.ordinal(2));
                                break;
                            }
                            case 2: {
                                nativeLib.CRD_Set(1, 514, DriverTypeMapper.ordinal(3));
                                break;
                            }

                            default: {
                                nativeLib.CRD_Set(1, 514, DriverTypeMapper.ordinal(1));
                                break;
                            }
                        }
                    } else {
                        // Resets the checksum preference and id 514 to 0 after disableStraight2Of5
                        // runs.
                        Straight2Of5Settings.disableStraight2Of5();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Straight2Of5_Checksum", 0);
                        Straight2Of5Settings.nativeLib.CRD_Set(1, 514, 0);
                    }
                    break;
                }
                case 9: {
                    prioritizedSVC.add(Symbology.code49);
                    if (enableSymbologies) {
                        NativeLib nativeLib = Code49Symbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Code49_Enable", 0) == 1 ? 1 : 0;
                        // Code 49 is enable-only, on id 149.
                        nativeLib.CRD_Set(1, 149, enabled);
                    } else {
                        Code49Symbology.disableCode49();
                    }
                    break;
                }
                case 11: {

                    // Bit 10 has no case, so CodaBlock F is on bit 11 and uses id 151; it is
                    // enable-only.
                    prioritizedSVC.add(Symbology.codablockF);
                    if (enableSymbologies) {
                        NativeLib nativeLib = CodaBlockSymbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_CodaBlock_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 151, enabled);
                    } else {
                        CodaBlockSymbology.disableCodaBlock();
                    }
                    break;
                }
                case 12: {
                    // Bit positions and ids do not advance together: bits 12 to 14 use 153 to 155,
                    // bits 15 to 18 use 157 to 160, bit 19 uses 156 and bit 21 uses 152, so each
                    // id has to be matched against setBarcodeOption's codes rather than worked out
                    // from the bit.
                    prioritizedSVC.add(Symbology.uspsPostnet);
                    if (enableSymbologies) {
                        NativeLib nativeLib = UspsPostnetSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_USPSPostnet_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 153, enabled);
                    } else {
                        UspsPostnetSettings.disableUspsPostnet();
                    }
                    break;
                }
                case 13: {
                    prioritizedSVC.add(Symbology.uspsPlanet);
                    if (enableSymbologies) {
                        NativeLib nativeLib = UspsPlanetSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_USPSPlanet_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 154, enabled);
                    } else {
                        UspsPlanetSettings.disableUspsPlanet();
                    }
                    break;
                }
                case 14: {
                    prioritizedSVC.add(Symbology.uspsIntelligentMail);
                    if (enableSymbologies) {
                        NativeLib nativeLib = UspsIntelligentMailSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_USPSIntelligentMail_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 155, enabled);
                    } else {
                        UspsIntelligentMailSettings.disableUspsIntelligentMail();
                    }
                    break;
                }
                case 15: {
                    prioritizedSVC.add(Symbology.australiaPost);
                    // Australia Post is bit 15 with id 157; the postal cases from here to bit 20
                    // are all enable-only.
                    if (enableSymbologies) {
                        NativeLib nativeLib = AustraliaPostSymbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_AustraliaPost_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 157, enabled);
                    } else {
                        AustraliaPostSymbology.disableAustraliaPost();
                    }
                    break;
                }
                case 16: {
                    prioritizedSVC.add(Symbology.dutchPost);
                    if (enableSymbologies) {
                        NativeLib nativeLib = DutchPostSymbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_DutchPost_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 158, enabled);
                    } else {
                        DutchPostSymbology.disableDutchPost();
                    }
                    break;
                }
                case 17: {
                    prioritizedSVC.add(Symbology.japanPost);
                    if (enableSymbologies) {
                        NativeLib nativeLib = JapanPostSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_JapanPost_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 159, enabled);
                    } else {
                        JapanPostSettings.disableJapanPost();
                    }
                    break;
                }
                case 18: {
                    prioritizedSVC.add(Symbology.royalMail);
                    if (enableSymbologies) {
                        NativeLib nativeLib = RoyalMailSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_RoyalMail_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 160, enabled);
                    } else {
                        RoyalMailSettings.disableRoyalMail();
                    }
                    break;
                }
                case 19: {
                    // UPU is on bit 19 but uses id 156, which sits between the Intelligent Mail
                    // and Australia Post ids.
                    prioritizedSVC.add(Symbology.upuTag);
                    if (enableSymbologies) {
                        NativeLib nativeLib = UpuSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_UPU_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 156, enabled);
                    } else {
                        UpuSettings.disableUpu();
                    }
                    break;
                }
                case 20: {
                    prioritizedSVC.add(Symbology.koreaPost);
                    if (enableSymbologies) {
                        NativeLib nativeLib = KoreaPostSettings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_KoreaPost_Enable", 0) == 1 ? 1 : 0;
                        // Korea Post uses id 161, the last of the postal enable ids.
                        nativeLib.CRD_Set(1, 161, enabled);
                    } else {
                        KoreaPostSettings.disableKoreaPost();
                    }
                    break;
                }
                case 21: {
                    prioritizedSVC.add(Symbology.hongkong2of5);
                    if (enableSymbologies) {
                        NativeLib nativeLib = HongKong2Of5Symbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_HongKong2Of5_Enable", 0) == 1 ? 1 : 0;
                        // Hong Kong 2 of 5 is bit 21 but uses enable id 152, lower than the postal
                        // ids before it; its checksum goes to id 518.
                        nativeLib.CRD_Set(1, 152, enabled);
                        //HongKong2of5_Checksum
                        int checksum = AppContext.getIntSettingFromPref("CDSDK_SYM_HongKong2Of5_Checksum", 0);
                        switch (checksum) {
                            case 0: {
                                nativeLib.CRD_Set(1, 518, DriverTypeMapper.ordinal(1));
                                break;
                            }
                            case 1: {
                                nativeLib.CRD_Set(1, 518, DriverTypeMapper.ordinal(2));
                                break;
                            }
                            case 2: {
                                nativeLib.CRD_Set(1, 518, DriverTypeMapper.ordinal(3));
                                break;
                            }

                            default: {
                                nativeLib.CRD_Set(1, 518, DriverTypeMapper.ordinal(1));
                                break;
                            }
                        }
                    } else {
                        // Resets the checksum preference and id 518 to 0 after disableHongKong2Of5
                        // runs.
                        HongKong2Of5Symbology.disableHongKong2Of5();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_HongKong2Of5_Checksum", 0);
                        HongKong2Of5Symbology.nativeLib.CRD_Set(1, 518, 0);
                    }
                    break;
                }
                case 22: {
                    prioritizedSVC.add(Symbology.nec2of5);
                    if (enableSymbologies) {
                        NativeLib nativeLib = Nec2Of5Settings.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_NEC2Of5_Enable", 0) == 1 ? 1 : 0;
                        // NEC 2 of 5 enables on id 162 and sends its checksum on id 517 with the
                        // usual three-way mapping.
                        nativeLib.CRD_Set(1, 162, enabled);
                        //Nec2of5_Checksum
                        int checksum = AppContext.getIntSettingFromPref("CDSDK_SYM_NEC2Of5_Checksum", 0);
                        switch (checksum) {
                            case 0: {
                                nativeLib.CRD_Set(1, 517, DriverTypeMapper.ordinal(1));
                                break;
                            }
                            case 1: {
                                nativeLib.CRD_Set(1, 517, DriverTypeMapper.ordinal(2));
                                break;
                            }
                            case 2: {
                                nativeLib.CRD_Set(1, 517, DriverTypeMapper.ordinal(3));
                                break;
                            }

                            default: {
                                nativeLib.CRD_Set(1, 517, DriverTypeMapper.ordinal(1));
                                break;
                            }
                        }
                    } else {
                        // Resets the checksum preference and id 517 to 0 after disableNec2Of5
                        // runs.
                        Nec2Of5Settings.disableNec2Of5();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_NEC2Of5_Checksum", 0);
                        Nec2Of5Settings.nativeLib.CRD_Set(1, 517, 0);
                    }
                    break;
                }
                case 23: {
                    prioritizedSVC.add(Symbology.iata2of5);
                    if (enableSymbologies) {
                        NativeLib nativeLib = Iata2Of5Symbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_Iata2Of5_Enable", 0) == 1 ? 1 : 0;
                        nativeLib.CRD_Set(1, 163, enabled);
                        //Iata2Of5_MinimunLength
                        int spinnerValue = AppContext.getIntSettingFromPref("CDSDK_SYM_Iata2Of5_MinimunLength", 1);
                        // The key string must match exactly the one written by setBarcodeOption's
                        // "510" case and by the disable path below, or the saved length would
                        // never be read back; the value is sent unchecked with a default of 1.
                        nativeLib.CRD_Set(1, 510, spinnerValue);
                        //Iata2Of5_Checksum
                        int checksum = AppContext.getIntSettingFromPref("CDSDK_SYM_Iata2Of5_Checksum", 0);
                        switch (checksum) {
                            case 0: {
                                nativeLib.CRD_Set(1, 515, DriverTypeMapper.ordinal(1));
                                break;
                            }
                            case 1: {
                                nativeLib.CRD_Set(1, 515, DriverTypeMapper.ordinal(2));
                                break;
                            }
                            case 2: {
                                nativeLib.CRD_Set(1, 515, DriverTypeMapper.ordinal(3));
                                break;
                            }

                            // Unlike the other checksum switches, an unrecognised stored value
                            // here sends ordinal(2), the same as setting 1, not ordinal(1).
                            default: {
                                nativeLib.CRD_Set(1, 515, DriverTypeMapper.ordinal(2));
                                break;
                            }
                        }
                    } else {
                        // Restores minimum length 1 on id 510 and checksum 0 on id 515, each in
                        // preferences before the decoder.
                        Iata2Of5Symbology.disableIata2Of5();
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Iata2Of5_MinimunLength", 1);
                        Iata2Of5Symbology.nativeLib.CRD_Set(1, 510, 1);
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Iata2Of5_Checksum", 0);
                        Iata2Of5Symbology.nativeLib.CRD_Set(1, 515, 0);
                    }
                    break;
                }
                case 24: {
                    prioritizedSVC.add(Symbology.canadaPost);
                    if (enableSymbologies) {
                        NativeLib nativeLib = CanadaPostSymbology.nativeLib;
                        int enabled = AppContext.getIntSettingFromPref("CDSDK_SYM_CanadaPost_Enable", 0) == 1 ? 1 : 0;
                        // Canada Post is the highest handled bit, 24, and uses id 164.
                        nativeLib.CRD_Set(1, 164, enabled);
                    } else {
                        CanadaPostSymbology.disableCanadaPost();
                    }
                    break;
                }

            }
        }
        // Each handled bit adds a distinct Symbology, so the set has one entry per handled set bit
        // and may be empty, for instance when the mask is 0 or holds only bits 6, 10 or above 24.
        return prioritizedSVC;
    }

    /**
     * Applies one decoder option named by its numeric code as a string. When selectedItemPosition
     * is 1 the value is also saved under that code's preference key; any other position only
     * changes the decoder, so a later pass that reloads preferences, as configureSymbologies does
     * for its ids, sends the old saved value again. A code with no case does nothing beyond the
     * log line.
     */
    public static void setBarcodeOption(int optionValue, String option, int selectedItemPosition) {
        Log.i("Config Barcode:", option + " : " + optionValue);
        // Every case writes through this shared instance, whereas configureSymbologies writes
        // through each symbology class's own nativeLib field.
        NativeLib nativeLib = NativeLib.sharedInstance;

        // Cases take one of three forms: flags save and send 1 only when optionValue is exactly 1,
        // otherwise 0; numeric settings such as checksums, polarities and lengths pass optionValue
        // through unchanged; a few send a fixed 0. Integer.parseInt never fails inside a case,
        // since each matched string is a decimal literal.
        switch (option) {
            // For example "100" with optionValue 2 saves and sends 0, because only the value 1
            // counts as on.
            case "100": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GoCode_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "101": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "102": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_QR_ENABLE", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "103": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Aztec_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "104": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_MaxiCode_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "105": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_PDF417_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "106": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_MicroPDF417_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "107": {
                if (selectedItemPosition == 1) {
                    // Composite code components A, B and C are three separate flags, 107 to 109,
                    // each with its own key.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_CompositeCode_ComponentAEnable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "108": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_CompositeCode_ComponentBEnable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "109": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_CompositeCode_ComponentCEnable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "110": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code128_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "111": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "112": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code93_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "113": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "114": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "115": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "116": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "117": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "118": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "119": {
                if (selectedItemPosition == 1) {
                    // Codes 119 to 123 are one flag each for the GS1 DataBar variants, saved and
                    // sent as 1 or 0.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_OmniTruncatedDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "120": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_StackedDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "121": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_LimitedDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "122": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_ExpandedDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "123": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_ExpandedStackDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "127": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_HanXin_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "128": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_MicroQR_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "129": {
                if (selectedItemPosition == 1) {
                    // Unlike its neighbours, this key has no Enable suffix, but it is handled as
                    // the same 1-or-0 flag.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_QR_Model1", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "130": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GridMatrix_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "133": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DotCode_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "140": {
                if (selectedItemPosition == 1) {
                    // Codes 140 to 164 are the enable flags that configureSymbologies reads back;
                    // the key each case writes is the key read there before sending the same id
                    // through CRD_Set.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code11_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "141": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code32_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "142": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Plessey_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "143": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "144": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Telepen_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "145": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Trioptic_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "146": {
                if (selectedItemPosition == 1) {
                    // Pharma code enable always saves and sends 0, whatever optionValue is.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_PharmaCode_Enable", 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), 0);
                break;
            }
            case "147": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Matrix2Of5_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "148": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Straight2Of5_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "149": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code49_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "151": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_CodaBlock_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "152": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_HongKong2Of5_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "153": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_USPSPostnet_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "154": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_USPSPlanet_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "155": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_USPSIntelligentMail_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "156": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPU_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "157": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_AustraliaPost_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "158": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DutchPost_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "159": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_JapanPost_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "160": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_RoyalMail_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "161": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_KoreaPost_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "162": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_NEC2Of5_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "163": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Iata2Of5_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "164": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_CanadaPost_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "165": {
                if (selectedItemPosition == 1) {
                    // BC412 enable is likewise fixed at 0 in both the preference and the decoder.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_BC412_Enable", 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), 0);
                break;
            }
            case "200": {
                if (selectedItemPosition == 1) {
                    // Codes 200 to 202 save and send the checksum setting unchanged, with no range
                    // check.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "201": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "202": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "203": {
                if (selectedItemPosition == 1) {
                    // Code 39 full ASCII is a plain flag, reduced to 1 or 0.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_FullASCII", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "204": {
                if (selectedItemPosition == 1) {
                    // The preference gets optionValue when it is even and 8 when it is odd, so 7
                    // saves 8 while 6 saves 6; the decoder always receives optionValue itself.
                    if (optionValue % 2 == 0) {
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", optionValue);
                    } else {
                        AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
                    }
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "205": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_RectDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "207": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Expansion", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "209": {
                if (selectedItemPosition == 1) {
                    // DataMatrix, Aztec, GoCode, GridMatrix and DotCode polarities (209, 211, 212,
                    // 214, 215) pass optionValue through unchanged, while QR polarity (218) is
                    // reduced to 1 or 0.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_Polarity", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "210": {
                if (selectedItemPosition == 1) {
                    // QR mirror passes optionValue unchanged, whereas the other mirror codes, 217,
                    // 219, 222 and 223, reduce it to 1 or 0.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_QR_Mirror", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "211": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Aztec_Polarity", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "212": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GoCode_Polarity", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "214": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GridMatrix_Polarity", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "215": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DotCode_Polarity", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "217": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_Mirror", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "218": {
                if (selectedItemPosition == 1) {
                    // QR polarity is reduced to 1 or 0, unlike the other polarity codes, which
                    // pass optionValue through unchanged.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_QR_Polarity", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "219": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Aztec_MirrorDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "222": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_GridMatrix_MirrorDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "223": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DotCode_MirrorDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "225": {
                if (selectedItemPosition == 1) {
                    // Rectangular extended decoding is a separate flag from the plain rectangular
                    // decoding of code 205.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_RectExtendedDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "239": {
                if (selectedItemPosition == 1) {
                    // The Code 11 checksum is saved and sent as the raw setting here; when
                    // configureSymbologies later sends id 239, it maps the saved setting n to
                    // DriverTypeMapper.ordinal(n + 1) instead.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code11_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "241": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "242": {
                if (selectedItemPosition == 1) {
                    // Pairs with configureSymbologies' id 242: the flag saved here is read back
                    // there on enable and reset to 0 there on disable.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_StripChecksum", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "243": {
                if (selectedItemPosition == 1) {
                    // Codes 243 to 246 hold pharma code bar counts and value bounds; each passes
                    // optionValue through unchanged.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_PharmaCode_MinimumBars", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "244": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_PharmaCode_MaximumBars", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "245": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_PharmaCode_MinimumValue", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "246": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_PharmaCode_MaximumValue", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "247": {
                if (selectedItemPosition == 1) {
                    // Pharma reverse decoding is fixed at 0, like the pharma enable flag at code
                    // 146.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_PharmaCode_ReverseDecoding", 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), 0);
                break;
            }
            case "249": {
                if (selectedItemPosition == 1) {
                    // Pairs with configureSymbologies' id 249, which reads this key on enable and
                    // writes 0 to it on disable.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code11_StripChecksum", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "250": {
                if (selectedItemPosition == 1) {
                    // Codes 250 and 251 are conversion flags for UPC-A and EAN-8 output, each
                    // reduced to 1 or 0.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_ConvertToEAN13", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "251": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_ConvertToEAN13", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "254": {
                if (selectedItemPosition == 1) {
                    // Codes 254 to 259 are strip flags for system number digits and check digits,
                    // each stored under its own key.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_StripUPCASysNumberDigit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "255": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_StripUPCESysNumberDigit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "256": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_StripCheckDigit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "257": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_StripCheckDigit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "258": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_StripCheckDigit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "259": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_StripCheckDigit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "260": {
                if (selectedItemPosition == 1) {
                    // Codes 260 to 262 strip start and stop characters for Codabar, Code 39 and
                    // Trioptic in turn.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_StripStartStopChar", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "261": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_StripStartStopChar", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "262": {
                if (selectedItemPosition == 1) {
                    // Writes the key configureSymbologies reads with a default of 1, so a saved 0
                    // here turns stripping off on the next enable pass.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Trioptic_StripStartStopChar", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "271": {
                if (selectedItemPosition == 1) {
                    // BC412 reverse decoding follows optionValue, unlike BC412 enable, which is
                    // fixed at 0.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_BC412_ReverseDecoding", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "278": {
                if (selectedItemPosition == 1) {
                    // Codes 278 to 293 come in groups of four, ordered UPC-A, UPC-E, EAN-13,
                    // EAN-8: 2-digit supplement, 5-digit supplement, add space, then supplement
                    // required.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_Supplement2Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "279": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Supplement2Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "280": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_Supplement2Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "281": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_Supplement2Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "282": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_Supplement5Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "283": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Supplement5Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "284": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_Supplement5Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "285": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_Supplement5Digit", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "286": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_SupplementAddSpace", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "287": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_SupplementAddSpace", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "288": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_SupplementAddSpace", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "289": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_SupplementAddSpace", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "290": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_SupplementRequired", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "291": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_SupplementRequired", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "292": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_SupplementRequired", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "293": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_SupplementRequired", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "296": {
                if (selectedItemPosition == 1) {
                    // Interleaved 2 of 5 partial-decode rejection is a separate flag from the
                    // length and quiet zone setting of code 204.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "359": {
                if (selectedItemPosition == 1) {
                    // Codes 359 to 362 all write one string key, saving the name from
                    // getDotPeenModeName(2), (3), (4) or (5) when on and getDotPeenModeName(1)
                    // when off, so whichever of them is saved last decides the stored mode; the
                    // decoder still gets a separate 1 or 0 on each code.
                    AppContext.saveStringSettingToPref("CDSDK_PERF_DPM", (optionValue == 1) ? getDotPeenModeName(2) : getDotPeenModeName(1));
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "360": {
                if (selectedItemPosition == 1) {
                    AppContext.saveStringSettingToPref("CDSDK_PERF_DPM", (optionValue == 1) ? getDotPeenModeName(3) : getDotPeenModeName(1));
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "361": {
                if (selectedItemPosition == 1) {
                    AppContext.saveStringSettingToPref("CDSDK_PERF_DPM", (optionValue == 1) ? getDotPeenModeName(4) : getDotPeenModeName(1));
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "362": {
                if (selectedItemPosition == 1) {
                    AppContext.saveStringSettingToPref("CDSDK_PERF_DPM", (optionValue == 1) ? getDotPeenModeName(5) : getDotPeenModeName(1));
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "500": {
                if (selectedItemPosition == 1) {
                    // Codes 500 to 503 are minimum lengths, saved and sent unchanged with no range
                    // check.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_MinimumLength", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "501": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_MinimunLength", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "502": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code128_MinimumLength", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "503": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Code93_MinimumLength", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "510": {
                if (selectedItemPosition == 1) {
                    // Codes 510 and 511 write the minimum-length keys that configureSymbologies
                    // sends on enable and resets to 1 on disable.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Iata2Of5_MinimunLength", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "511": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_MinimumLength", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "514": {
                if (selectedItemPosition == 1) {
                    // Codes 514 to 518 are the checksum settings for Straight, IATA, Matrix, NEC
                    // and Hong Kong 2 of 5; here the raw setting is sent, while
                    // configureSymbologies sends the saved one through DriverTypeMapper.ordinal.
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Straight2Of5_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "515": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Iata2Of5_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "516": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_Matrix2Of5_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "517": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_NEC2Of5_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "518": {
                if (selectedItemPosition == 1) {
                    AppContext.saveIntSettingToPref("CDSDK_SYM_HongKong2Of5_Checksum", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
            case "810": {
                if (selectedItemPosition == 1) {
                    // Data formatting enable is a plain flag, reduced to 1 or 0.
                    AppContext.saveIntSettingToPref("CDSDK_PERF_DataFormatting_Enable", (optionValue == 1) ? 1 : 0);
                }
                nativeLib.setParameter(Integer.parseInt(option), (optionValue == 1) ? 1 : 0);
                break;
            }
            case "811": {
                if (selectedItemPosition == 1) {
                    // The output validation setting is saved and sent unchanged, under a
                    // lower-case key unlike the other keys this method writes.
                    AppContext.saveIntSettingToPref("cdsdk_format_output_option_validation", optionValue);
                }
                nativeLib.setParameter(Integer.parseInt(option), optionValue);
                break;
            }
        }
    }

    /**
     * Packs four bytes into an int, most significant first, so 0x12, 0x34, 0x56, 0x78 gives
     * 0x12345678. Each byte is promoted to int with sign extension before shifting, and the masks
     * drop the extra bits; for by4 of (byte) 0xFF the promoted value is -1, and & 0xFF turns it
     * into 255. Shift binds tighter than &, which binds tighter than |, so each term is shifted,
     * masked and then ORed, and a first byte of 0x80 or above gives a negative result.
     */
    public static int bytesToInt(byte by, byte by2, byte by3, byte by4) {
        return by << 24 & 0xFF000000 | by2 << 16 & 0x00FF0000 | by3 << 8 & 0x0000FF00 | by4 << 0 & 0x000000FF;
    }

}
