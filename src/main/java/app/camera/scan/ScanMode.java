/*
 * Eight scan modes in fixed ordinal order, from undefined at 0 to verifier at 7.
 */
package app.camera.scan;

public enum ScanMode {
    undefined,
    lowContrast,
    multicode,
    dpm,
    dlParsing,
    gs1Parsing,
    udiParsing,
    verifier
    ;

    ScanMode() {
    }

}
