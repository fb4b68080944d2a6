/*
 * Four static lookup tables, filled once at class initialization, that turn an ordinal into a case
 * number starting at 1. Each table's size is the length of the DriverTypeMapper.ordinals array for
 * its argument (5, 3, 7 and 5). A slot that is never assigned stays 0, meaning no case. Every
 * assignment sits in its own try, so a NoSuchFieldError on one entry leaves the rest filled.
 */
package app.camera.scan;

import util.DriverTypeMapper;

public abstract class OrientationSwitchMap {
    /**
     * Ordinal i maps to case i+1 for i from 0 to 4; the array needs at least five slots, or
     * initialization throws an index error that is not caught.
     */
    public static final int[]widthMap = new int[DriverTypeMapper.ordinals(5).length];
    public static final int[]formatMap;
    public static final int[]shapeMap;
    public static final int[]orientationMap;

    static {
        try {
            widthMap[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            widthMap[1] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            widthMap[2] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            widthMap[3] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            widthMap[4] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {}
        // The same shift by one for three ordinals: 0 gives 1, 1 gives 2, 2 gives 3.
        formatMap = new int[DriverTypeMapper.ordinals(3).length];
        try {
            formatMap[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            formatMap[1] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            formatMap[2] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
        // Seven ordinals, again shifted by one, so ordinal 6 maps to case 7.
        shapeMap = new int[DriverTypeMapper.ordinals(7).length];
        try {
            shapeMap[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            shapeMap[1] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            shapeMap[2] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            shapeMap[3] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            shapeMap[4] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            shapeMap[5] = 6;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            shapeMap[6] = 7;
        } catch (NoSuchFieldError noSuchFieldError) {}
        // Unlike the other tables this one is reordered: ordinal 2 maps to case 1, 0 to 2 and 1 to
        // 3, while ordinals 3 and 4 keep the shift and map to 4 and 5.
        orientationMap = new int[DriverTypeMapper.ordinals(5).length];
        try {
            orientationMap[2] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            orientationMap[0] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            orientationMap[1] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            orientationMap[3] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            orientationMap[4] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {}
    }
}
