package app.barcode;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.test.core.app.ApplicationProvider;

import app.dispatch.MethodResult;

import binding.PluginBinding;

import channels.MethodChannel;

import io.flutter.plugin.platform.f_2;
import io.flutter.plugin.platform.l_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.MessageCodec;
import messaging.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Die nativen Methoden des Decoders (NativeLib) laufen hier als Robolectric-Leerlauf (Ergebnis 0)
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quasavex")
public class QuasavexPluginTest
{
    @Test
    public void registeredFactoryCreatesViewThatAnswersCalls()
    {
        final Messenger messenger = new Messenger();
        final l_2 registry = new l_2();
        new QuasavexPlugin().onAttachedToEngine(new PluginBinding(messenger, registry));

        // Dart-Seite: Nachrichten des Plugins mitschreiben
        final MethodChannel dart = new MethodChannel(messenger.other, "QuasavexView");
        final List<String> received = new ArrayList<>();
        dart.setCallHandler(( call, result ) -> received.add(call.method + " " + call.arguments));

        final Map<String, Object> params = new HashMap<>();
        params.put("customerId", "Kunde");
        final Context context = ApplicationProvider.getApplicationContext();
        final f_2 view = registry.create("QuasavexPlatformView", context, 1, MessageCodec.INSTANCE.encodeMessage(params));

        assertTrue(view.getView() instanceof RelativeLayout);
        assertEquals(List.of("ERROR_CODE MISSING_LICENCE"), received);

        final List<Object> replies = new ArrayList<>();
        final MethodResult collect = new MethodResult()
        {
            @Override
            public void reply( final Object result )
            {
                replies.add(result);
            }

            @Override
            public void notHandled()
            {
                replies.add("nicht behandelt");
            }
        };
        dart.invoke("STOP_CAMERA_AND_CAPTURING", null, collect);
        dart.invoke("UNBEKANNT", null, collect);
        assertEquals(List.of("stopped", "nicht behandelt"), replies);
    }
}
