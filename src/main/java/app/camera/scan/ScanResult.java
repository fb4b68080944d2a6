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

        CodeConfig config = new CodeConfig();
        config.value1 = -1;
        config.value2 = -1;
        config.value3 = -1;
        config.value4 = -1;
        config.value5 = -1;
        config.value6 = -1;
        config.value7 = -1;
        config.value8 = -1;
        config.value9 = -1;
        config.value10 = -1;
        config.value11 = -1;
        config.value12 = -1;
        config.value13 = -1;
        config.value14 = -1;

        this.config = config;

    }
}
