/*
 * Builds promotional Android notifications and posts them. postNotificationPromo rejects the call
 * if any argument is null or empty, then stores PROMO in the singleton's channel field.
 * getNotificationManager fetches the system service and, on API 26+, registers the channel picked
 * from that field, so setChannel must run first. getNotificationPromo maps the icon key to a
 * drawable and crops it to a circle for the large icon. It also builds a tap intent that opens
 * either a web URL or MainActivity with target extras. NotificationID supplies the increasing ints
 * used as notification ids and PendingIntent request codes.
 */
package de.dordefen.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.activity.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class PushNotificationPopup
{
    private final static String ICON_APP_LAUNCHER = "ic_launcher";

    private final static String ICON_APP_MULTIBUY = "ic_multibuy_gr";
    private final static String ICON_APP_NEW = "ic_neu";
    private final static String ICON_APP_PIG = "ic_schwein";
    private final static String ICON_APP_PROMOTION = "ic_aktion";
    private final static String ICON_APP_RECOMMENDATION = "ic_empfehlung_klinke";
    private final static String CHANNEL_ID_PROMO = "mytime_de_channel_promo";
    private final static String CHANNEL_ID_OTHER = "mytime_de_channel_other";

    private final static String CHANNEL_NAME_PROMO = "Neuigkeiten";
    private final static String CHANNEL_NAME_OTHER = "Sonstiges";

    /**
     * Created lazily by getInstance; the method is synchronized so concurrent first calls cannot
     * create two instances.
     */
    private static PushNotificationPopup mInstance = null;

    private final String TAG = getClass().getName();

    /**
     * Shared by every caller of the singleton; stays null until setChannel runs, and getChannel
     * reads null as OTHER.
     */
    private Channel whichChannel;

    private PushNotificationPopup()
    {
    }

    /**
     * Gibt eine gemeinsame Instanz der PushNotificationPopup-Klasse zurueck.
     */
    public static synchronized PushNotificationPopup getInstance()
    {
        if (mInstance == null)
            mInstance = new PushNotificationPopup();

        return mInstance;
    }

    /**
     * Postet eine Promo-Benachrichtigung und zeigt diese in der Notificationbar an.
     */
    public void postNotificationPromo(final Context context, final String icon, final String title, final String message, final String targetSite, final String targetSiteId)
    {
        // Any null or empty argument drops the post entirely; the error is logged only in dev
        // mode.
        if (context == null || icon == null || icon.isEmpty() || title == null || title.isEmpty() || message == null || message.isEmpty() || targetSite == null || targetSite.isEmpty() || targetSiteId == null || targetSiteId.isEmpty())
        {
            if (MyTimeApplication.isDevMode)
                Log.e(TAG, "PushNotificationPopup fehlgeschlagen, da ungueltige Parameter erhalten wurden!");

            return;
        }

        // Must come before getNotificationManager, because addNotificationChannel chooses the
        // channel id and name from this field.
        setChannel(Channel.PROMO);

        final NotificationManager notificationManager = getNotificationManager(context);

        // Arguments run left to right, so one post takes two ids: on the first call the
        // notification gets id 1 and getNotificationPromo then takes 2 as its request code.
        // Distinct ids keep earlier notifications from being replaced.
        if (notificationManager != null)
            notificationManager.notify(NotificationID.getId(), getNotificationPromo(context, icon, title, message, targetSite, targetSiteId));
    }

    private static class NotificationID
    {
        private static final AtomicInteger id = new AtomicInteger(0);

        public static int getId()
        {
            // Starts at 1, because incrementAndGet returns the new value, and is thread-safe;
            // after Integer.MAX_VALUE calls it wraps to Integer.MIN_VALUE.
            return id.incrementAndGet();
        }
    }

    /**
     * Returns null when the service is unavailable; otherwise it registers the channel as a side
     * effect before returning the manager.
     */
    private NotificationManager getNotificationManager(final Context context)
    {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
            return null;
        else
            return addNotificationChannel(notificationManager);
    }

    private Notification getNotificationPromo(final Context context, final String icon, final String title, final String message, final String targetSite, final String targetSiteId)
    {
        int color;
        int imageLauncher;
        Uri soundUri;
        PendingIntent contentIntent;

        color = ContextCompat.getColor(context, R.color.colorPrimary);

        String titleFinal = (title == null || title.isEmpty()) ? context.getString(R.string.company_full) : title;

        // A switch on a String throws NullPointerException for a null key; unknown keys fall back
        // to the company notification drawable, e.g. "ic_schwein" maps to R.drawable.ic_schwein.
        switch (icon)
        {
            case ICON_APP_MULTIBUY:
                imageLauncher = R.drawable.ic_multibuy_2;
                break;
            case ICON_APP_LAUNCHER:
                imageLauncher = R.drawable.ic_notification_company;
                break;
            case ICON_APP_NEW:
                imageLauncher = R.drawable.ic_mytime_neu;
                break;
            case ICON_APP_PIG:
                imageLauncher = R.drawable.ic_schwein;
                break;
            case ICON_APP_PROMOTION:
                imageLauncher = R.drawable.ic_g_aktion_2;
                break;
            case ICON_APP_RECOMMENDATION:
                imageLauncher = R.drawable.ic_empfehlung;
                break;
            default:
                imageLauncher = R.drawable.ic_notification_company;
        }

        // getCircleBitmap recycles this decoded bitmap, so it must not be used after the next
        // line.
        final Bitmap notificationBitmapLauncher = BitmapFactory.decodeResource(context.getResources(), imageLauncher);
        final Bitmap roundNotificationBitmapLauncher = getCircleBitmap(notificationBitmapLauncher);

        final Intent notificationIntent;

        // For the external-web target, targetSiteId is parsed as the URL to view, and the
        // analytics event is tracked when the notification is built, not when it is tapped.
        if (targetSite.equals(MyTimeApplication.PUSH_TARGET_SITE_ID_WWW_EXTERN))
        {
            final Uri websiteUri = Uri.parse(targetSiteId);
            notificationIntent = new Intent(Intent.ACTION_VIEW, websiteUri);

            final Analytics analytics = Analytics.getInstance();
            analytics.trackEvent(context, MyTimeApplication.PUSH_TARGET_SITE_ID_WWW_EXTERN, MyTimeApplication.PUSH_TARGET_SITE_ID_WWW_EXTERN);
        }

        else
        {
            notificationIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity on top, which
            // then receives the target extras through onNewIntent instead of a new instance being
            // created.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra(MyTimeApplication.PUSH_TARGET_SITE, targetSite);
            notificationIntent.putExtra(MyTimeApplication.PUSH_TARGET_SITE_ID, targetSiteId);
        }

        // FLAG_IMMUTABLE exists only from API 23. FLAG_CANCEL_CURRENT replaces any matching
        // PendingIntent, and the fresh request code keeps each notification's intent separate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            contentIntent = PendingIntent.getActivity(context, NotificationID.getId(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            contentIntent = PendingIntent.getActivity(context, NotificationID.getId(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final NotificationCompat.BigTextStyle notificationTextStyle = new NotificationCompat.BigTextStyle().bigText(message);

        // Always uses the promo channel id; PRIORITY_HIGH and the sound take effect on pre-O
        // devices. AutoCancel removes the notification when it is tapped, and BigTextStyle shows
        // the full message when expanded.
        return new NotificationCompat.Builder(context, CHANNEL_ID_PROMO).setSmallIcon(R.drawable.ic_notification_bag).setColor(color).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(Notification.CATEGORY_PROMO).setTicker(titleFinal).setWhen(System.currentTimeMillis()).setShowWhen(true).setAutoCancel(true).setContentTitle(titleFinal).setStyle(notificationTextStyle).setContentIntent(contentIntent).setSound(soundUri).setLargeIcon(roundNotificationBitmapLauncher).setContentText(message).build();
    }

    private Channel getChannel()
    {
        return this.whichChannel == null ? Channel.OTHER : this.whichChannel;
    }

    private void setChannel(Channel whichChannel)
    {
        this.whichChannel = whichChannel;
    }

    private NotificationManager addNotificationChannel(final NotificationManager notificationManager)
    {
        // Channels exist only from API 26. Registering an existing id again is allowed, so this
        // can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId, channelName;
            int channelImportance;

            if (getChannel() == Channel.PROMO)
            {
                channelId = CHANNEL_ID_PROMO;
                channelName = CHANNEL_NAME_PROMO;
                channelImportance = NotificationManager.IMPORTANCE_HIGH;
            }

            else
            {
                channelId = CHANNEL_ID_OTHER;
                channelName = CHANNEL_NAME_OTHER;
                channelImportance = NotificationManager.IMPORTANCE_HIGH;
            }

            // Both branches use high importance; only the id and the user-visible name differ.
            final NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);

            notificationManager.createNotificationChannel(channel);
        }

        return notificationManager;
    }

    /**
     * Draws an opaque oval into a transparent canvas of the same size. SRC_IN then keeps source
     * pixels only where the oval is, so a non-square input yields an ellipse rather than a circle.
     * The paint colour matters only for its alpha.
     */
    private Bitmap getCircleBitmap(final Bitmap bitmap)
    {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Frees the input's pixels; callers must treat the passed bitmap as consumed.
        bitmap.recycle();

        return output;
    }

    private long[] getVibrateMusic()
    {
        long[] timings = new long[21];
        timings[0] = 0;

        timings[1] = 250;
        timings[2] = 250;
        timings[3] = 250;
        timings[4] = 250;
        timings[5] = 125;
        timings[6] = 125;
        timings[7] = 125;
        timings[8] = 125;
        timings[9] = 125;
        //Pause
        timings[10] = 500;

        timings[11] = 125;
        timings[12] = 125;
        timings[13] = 125;
        timings[14] = 125;
        timings[15] = 125;
        //Pause
        timings[16] = 500;

        timings[17] = 125;
        timings[18] = 125;
        timings[19] = 125;
        timings[20] = 125;

        return timings;
    }

    /**
     * Selects the channel id and name used by addNotificationChannel.
     */
    public enum Channel
    {
        PROMO,
        OTHER
    }
}
