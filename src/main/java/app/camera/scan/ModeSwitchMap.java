/*
 * Two static lookup tables that turn an ordinal into a case number. modeMap maps ordinals 0 and 1
 * to cases 1 and 2, and typeMap maps ordinal 1 to 1, 0 to 2 and 2 to 3. Table sizes come from
 * DriverTypeMapper.ordinals, and any slot left unset reads 0, which matches no case.
 */
package app.camera.scan;

import util.DriverTypeMapper;

public abstract class ModeSwitchMap {
    public static final int[]modeMap = new int[DriverTypeMapper.ordinals(2).length];
    public static final int[]typeMap;

    static {
        try {
            modeMap[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            modeMap[1] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        typeMap = new int[DriverTypeMapper.ordinals(3).length];
        try {
            typeMap[1] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            typeMap[0] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            typeMap[2] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {}
    }
}
