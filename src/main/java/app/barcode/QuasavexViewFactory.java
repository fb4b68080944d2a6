package app.barcode;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.View;

/* Importe der Zweige anderer Plugins:
import app.callbacks.CallbackHost;

import holder.ReleasableHolder;

import instances.InstanceManager;
*/

import messaging.MessageCodec;
import messaging.Messenger;

/* Importe der Zweige anderer Plugins:
import viewparams.CreationRequest;
import viewparams.ViewCodec;
import viewparams.ViewEntry;

import viewwrappers.WrappedPlatformView;
*/

import java.util.Map;
import java.util.Objects;

/**
 * Builds platform views according to kind. Only kind 0, set by the Messenger constructor, produces
 * a view.
 */
public final class QuasavexViewFactory
{
    public final MessageCodec methodChannel;

    /**
     * Public and mutable, and create branches on it. Any value other than 0 makes create return
     * null.
     */
    public int kind;

    public Object source;

    /**
     * Always sets kind 0 and uses MessageCodec.INSTANCE, so create builds a QuasavexPlatformView
     * on this messenger.
     */
    public QuasavexViewFactory( final Messenger source )
    {
        this(MessageCodec.INSTANCE);
        kind = 0;
        this.source = source;
    }

    /* Zweige anderer Plugins (webview_flutter über CallbackHost und InstanceManager), außerhalb des Builds:
    public QuasavexViewFactory( final InstanceManager source )
    {
        this(MessageCodec.INSTANCE);
        kind = 2;
        this.source = source;
    }

    public QuasavexViewFactory( final CallbackHost source )
    {
        this(ViewCodec.INSTANCE);
        kind = 1;
        this.source = source;
    }
    */

    public QuasavexViewFactory( final MessageCodec methodChannel )
    {
        this.methodChannel = methodChannel;
    }

    /**
     * num is not used. args must be the creation-params Map. Null args reach the constructor and
     * throw at the first containsKey.
     */
    public final io.flutter.plugin.platform.PlatformView create( final Context context, int num, final Object args )
    {

        switch (kind) {

            case 0:
                return new QuasavexPlatformView(context, (Messenger)source, (Map)args);

            /* Zweige anderer Plugins (webview_flutter über CallbackHost und InstanceManager), außerhalb des Builds:
            case 1:
                CreationRequest request = (CreationRequest) args;
                Objects.requireNonNull(request);
                final Long id = request.id;
                ReleasableHolder trampoline = ((ViewEntry) ((LongSparseArray) ((CallbackHost) source).entries).get(id.longValue())).holder;
                return new WrappedPlatformView(context, trampoline);

            default:
                io.flutter.plugin.platform.PlatformView platformView;
                final Integer viewId = (Integer)args;

                if (viewId == null) {
                    throw new IllegalStateException("An identifier is required to retrieve a View instance.");
                }
                else {
                    View view;
                    Object viewObject;
                    final long identifier = viewId.longValue();

                    viewObject = ((InstanceManager)source).getInstance(identifier);
                    if (viewObject instanceof io.flutter.plugin.platform.PlatformView) {
                        platformView = (io.flutter.plugin.platform.PlatformView) viewObject;
                    }
                    else {
                        if (viewObject instanceof View) {
                            view = (View) viewObject;
                            platformView = new WrappedPlatformView(view);
                        }
                        else {
                            throw new IllegalStateException("Unable to find a PlatformView or View instance: " + args + ", " + viewObject);
                        }
                    }
                    return platformView;
                }
            */
        }
        // Reached only when kind is not 0.
        return null;
    }
}
