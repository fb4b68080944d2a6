package util;

// Aufzählungen des Scanners als Zahlen 1..n (0 steht für null)
public final class DriverTypeMapper
{
    // Die Werte 1..n einer Aufzählung mit n Einträgen
    public static int[] ordinals( final int count )
    {
        final int[] values = new int[count];

        for( int i = 0; i < count; i++ ) {
            values[i] = i + 1;
        }
        return values;
    }

    // Index eines Werts (1..n) in seiner Aufzählung
    public static int ordinal( final int value )
    {
        if( 0 == value ) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    // Kennzahl des Prüfverfahrens für den Decoder (Parameter 35): 1 keins = 0, 2 = 1, 3 = 2
    public static int getDriverSetting( final int verificationType )
    {
        return ordinal(verificationType);
    }
}
