/*
 * Three static lookup tables, built once when the class initializes, that convert an enum ordinal
 * into a dense case number starting at 1 so callers can branch on it. modeMap and orientationMap
 * take their sizes from DriverTypeMapper.ordinals(5) and ordinals(4), and symbologyMap takes its
 * size from Symbology.values(). A slot that is never assigned keeps 0, which stands for no
 * matching case. Each assignment has its own try, so a NoSuchFieldError skips only that entry.
 */
package app.camera.scan;

import util.DriverTypeMapper;

public abstract class SymbologySwitchMap {
    /**
     * Ordinals 1 to 4 map to cases 1 to 4, and ordinal 0 comes last as case 5, so a lookup of
     * ordinal 0 returns 5.
     */
    public static final int[]modeMap = new int[DriverTypeMapper.ordinals(5).length];
    public static final int[]symbologyMap;
    public static final int[]orientationMap;

    static {
        try {
            modeMap[1] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            modeMap[2] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            modeMap[3] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            modeMap[4] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            modeMap[0] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {}
        // Sized by the full Symbology constant count, so every ordinal is a valid index; only 41
        // ordinals get a case, and the rest, including ordinal 1, read 0.
        symbologyMap = new int[Symbology.values().length];
        try {
            // Ordinal 0 is case 1, and ordinals 2 through 16 keep their own number as the case, so
            // ordinal 1 is the first gap.
            symbologyMap[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[2] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[3] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[4] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[5] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[6] = 6;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[7] = 7;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[8] = 8;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[9] = 9;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[10] = 10;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[11] = 11;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[12] = 12;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[13] = 13;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[14] = 14;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[15] = 15;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[16] = 16;
        } catch (NoSuchFieldError noSuchFieldError) {}
        // From here the cases stay consecutive while the ordinals skip: 25 and 26 become 17 and
        // 18, 17 to 24 and 27 to 28 stay 0, and 29 to 34 become 19 to 24.
        try {
            symbologyMap[25] = 17;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[26] = 18;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[29] = 19;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[30] = 20;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[31] = 21;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[32] = 22;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[33] = 23;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[34] = 24;
        } catch (NoSuchFieldError noSuchFieldError) {}
        // Ordinal 35 is skipped, so 36 to 38 become 25 to 27; 39 is skipped, so 40 to 52 become 28
        // to 40. Example: ordinal 45 gives 28 + (45 - 40) = 33.
        try {
            symbologyMap[36] = 25;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[37] = 26;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[38] = 27;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[40] = 28;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[41] = 29;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[42] = 30;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[43] = 31;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[44] = 32;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[45] = 33;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[46] = 34;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[47] = 35;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[48] = 36;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[49] = 37;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[50] = 38;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[51] = 39;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            symbologyMap[52] = 40;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            // The highest entry, ordinal 66 as case 41, needs Symbology to have at least 67
            // constants. With fewer, the index is out of range, the NoSuchFieldError catch does
            // not handle that, and class initialization fails.
            symbologyMap[66] = 41;
        } catch (NoSuchFieldError noSuchFieldError) {}
        // Four ordinals, each shifted by one, so ordinal 3 maps to case 4.
        orientationMap = new int[DriverTypeMapper.ordinals(4).length];
        try {
            orientationMap[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            orientationMap[1] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            orientationMap[2] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            orientationMap[3] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {}
    }
}
