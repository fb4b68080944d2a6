package exposure;

// Bildzähler der Belichtungsregelung (AGC): Bilder seit der letzten Anpassung
public final class FrameCounter
{
    private static final FrameCounter instance = new FrameCounter();

    public int isoCount;

    public int isoCheckCount;

    public int frameCount;

    public static FrameCounter getInstance()
    {
        return instance;
    }
}
