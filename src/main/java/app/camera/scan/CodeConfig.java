/*
 * Plain holder of fourteen public int fields with no logic of its own; callers write and read them
 * directly, and each field stays zero until something sets it.
 */
package app.camera.scan;

// Prüfnoten des Verifizierers zu einem Code (Decoder-Parameter 470 bis 483)
public final class CodeConfig
{
    public int param470;

    public int param471;

    public int param472;

    public int param473;

    public int param474;

    public int param475;

    public int param476;

    public int param477;

    public int param478;

    public int param479;

    public int param480;

    public int param481;

    public int param482;

    public int param483;
}
