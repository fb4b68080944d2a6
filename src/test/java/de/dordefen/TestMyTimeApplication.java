package de.dordefen;

/**
 * Robolectric nimmt diese Klasse statt MyTimeApplication (Präfix "Test"). Retrofit wählt seine Plattform nach
 * java.vm.name: auf dem Gerät ("Dalvik") kommen die Antworten auf dem Hauptthread an, unter der JVM auf den
 * OkHttp-Threads. Damit die App hier wie auf dem Gerät läuft, wird Retrofits Plattform als Android geladen.
 */
public class TestMyTimeApplication extends MyTimeApplication implements org.robolectric.TestLifecycleApplication
{
    static
    {
        // The static block runs once, when this class loads. The VM name is swapped only while
        // retrofit2.Platform initializes (the true argument forces initialization), and it is
        // restored in finally so all other code sees the real JVM. If Platform was already
        // initialized earlier, the swap has no effect.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try
        {
            Class.forName("retrofit2.Platform", true, TestMyTimeApplication.class.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            // Without Retrofit on the classpath, the app cannot be set up as on the device, so
            // this fails at once.
            throw new IllegalStateException(e);
        }
        finally
        {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Override
    public void beforeTest(java.lang.reflect.Method method)
    {
    }

    @Override
    public void prepareTest(Object test)
    {
    }

    /** Antworten, die noch unterwegs sind, kommen im eigenen Test an: Robolectric leert den Hauptthread erst danach. */
    @Override
    public void afterTest(java.lang.reflect.Method method)
    {
        ShopTestSupport.settle();
    }
}
