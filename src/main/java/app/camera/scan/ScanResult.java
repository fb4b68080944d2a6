/*
 * Serializable holder for one decoded code, whose constructor gives every field a default. The
 * defaults are empty text and label, a zero-length rawBytes array, Symbology.undefined, a bitCount
 * of 8, and empty points and segments lists with room for four entries each.
 */
package app.camera.scan;

import java.io.Serializable;
import java.util.ArrayList;

public final class ScanResult implements Serializable {
    public CodeConfig config;
    public String label;
    public String text;
    public Symbology symbology;
    public ArrayList points, segments;
    public int bitCount;

    public byte[]rawBytes;

    public ScanResult() {
        text = "";
        rawBytes = new byte[0];
        label = "";
        symbology = Symbology.undefined;
        bitCount = 8;
        points = new ArrayList(4);
        segments = new ArrayList(4);

        // Each numbered param from 470 to 483 on the new CodeConfig is set to -1 before the config
        // is attached to this result.
        CodeConfig config = new CodeConfig();
        config.param470 = -1;
        config.param471 = -1;
        config.param472 = -1;
        config.param473 = -1;
        config.param474 = -1;
        config.param475 = -1;
        config.param476 = -1;
        config.param477 = -1;
        config.param478 = -1;
        config.param479 = -1;
        config.param480 = -1;
        config.param481 = -1;
        config.param482 = -1;
        config.param483 = -1;

        this.config = config;

    }
}
