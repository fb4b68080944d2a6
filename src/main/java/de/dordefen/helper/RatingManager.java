/*
 * Decides when to ask the user for an in-app rating and runs the Play review flow, falling back to
 * a dialog that offers the store page in a browser when no Play Store is found. Launch, order and
 * brochure counters, a first-use timestamp and a useful-time flag are kept in Preferences.
 * startReview refreshes the useful-time flag, checks the thresholds and then either reuses a
 * cached ReviewInfo or requests one asynchronously. The single shared instance holds that cache
 * and an in-memory flag that stops further launches until resetFirstReviewStart clears it.
 */
package de.dordefen.helper;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.model.ReviewErrorCode;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;

import java.util.Date;

public class RatingManager
{
    /**
     * Minimum stored launch count; the check uses >=, so exactly 5 launches pass.
     */
    public static final int RATE_LAUNCH = 5;

    /**
     * Minimum stored order count, also compared with >=.
     */
    public static final int RATE_ORDER = 2;

    public static final int RATE_BROCHUHRE = 5;

    /**
     * Days that must pass after the first recorded startReview call before the useful-time flag
     * becomes true.
     */
    public static final int RATE_USEFUL_TIME = 3;

    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    private static final long ONE_DAY_MS = 86400000L;

    /**
     * Matches the default 0L returned when no first-use time has been saved yet.
     */
    private static final long NO_TIME_FOUND = 0L;

    private final String TAG = getClass().getName();

    private final MyTimeUtility mMyTimeUtility = new MyTimeUtility();

    /**
     * Recreated from the activity on every startReview call that gets past the checks.
     */
    private ReviewManager mManager;

    /**
     * Cached after the first successful request, so later launches skip requestReviewFlow.
     */
    private ReviewInfo mReviewInfo;

    /**
     * Held only in memory, so it starts as false again in a new process.
     */
    private boolean isAppReviewed = false;

    private RatingManager()
    {

    }

    /**
     * The holder class is initialized only on first access, and class initialization runs once, so
     * every caller shares one instance.
     */
    public static RatingManager getInstance()
    {
        return Inner.INSTANCE;
    }

    public void startReview(final Activity activity)
    {
        /*
         * Die Nutzungsdauer wird geprueft
         */

        incrementUsefulTime();

        // incrementUsefulTime runs first so that this check sees a freshly computed useful-time
        // flag.
        if (!isReviewContidtionReached())
            return;

        /*
         * Es wird geprueft, ob die Activity lebt, um sicherzustellen, dass die Anfrage
         * fuer die Bewertung nicht in einer destroyed-Activity ausgefuehrt wird
         */

        if (!mMyTimeUtility.isActivityValid(activity))
            return;

        /*
         * Es wird geprueft, ob bereits das App-Rating aufgerufen wurde.
         */

        if (isAppReviewed)
            return;

        /*
         * Anfrage zum App-Rating
         */

        mManager = ReviewManagerFactory.create(activity);

        // A cached ReviewInfo is launched directly, without another asynchronous request.
        if (mReviewInfo != null)
        {
            launchReview(activity, mManager);
            return;
        }

        final Task<ReviewInfo> request = mManager.requestReviewFlow();

        // The listener runs later. Only a successful request launches the review. Failures that
        // are not ReviewException, or that carry other error codes, are ignored.
        request.addOnCompleteListener(task ->
        {
            if (task.isSuccessful())
            {
                mReviewInfo = task.getResult();
                launchReview(activity, mManager);
            }

            else if (task.getException() instanceof ReviewException)
            {
                /*
                 * Die App-Bewertung konnte nicht vom Google Play Store gestartet werden.
                 */

                final ReviewException exceptionReview = (ReviewException) task.getException();

                final int reviewErrorCode = exceptionReview.getErrorCode();

                // Only this error code offers the browser fallback; the other handled codes are
                // just logged and tracked.
                if (reviewErrorCode == ReviewErrorCode.PLAY_STORE_NOT_FOUND)
                {
                    if (MyTimeApplication.isDevMode)
                        Log.e(TAG, "Kein Google Play Store gefunden, damit eine App-Bewertung ausgefuehrt werden kann.");

                    openGooglePlayStoreWebsite(activity);

                    /*
                     * Tracking
                     */

                    final Analytics analytics = Analytics.getInstance();
                    analytics.trackEvent(activity, MyTimeApplication.EVENTRatingAppPlayStoreNotFound, "");
                }

                else if (reviewErrorCode == ReviewErrorCode.INVALID_REQUEST)
                {
                    if (MyTimeApplication.isDevMode)
                        Log.e(TAG, "Kann keine App-Bewertung starten, da die Anfrage zur Bewertung ungueltig ist.");

                    /*
                     * Tracking
                     */

                    final Analytics analytics = Analytics.getInstance();
                    analytics.trackEvent(activity, MyTimeApplication.EVENTRatingAppInvalidRequest, "");
                }

                else if (reviewErrorCode == ReviewErrorCode.INTERNAL_ERROR)
                {
                    if (MyTimeApplication.isDevMode)
                        Log.e(TAG, "Kann keine App-Bewertung starten wegen eines internen Fehlers.");

                    /*
                     * Tracking
                     */

                    final Analytics analytics = Analytics.getInstance();
                    analytics.trackEvent(activity, MyTimeApplication.EVENTRatingAppInternalError, "");
                }
            }
        });
    }

    private void launchReview(final Activity activity, final ReviewManager reviewManager)
    {
        // Set before the flow starts, so a later startReview returns early even while this flow is
        // still running.
        isAppReviewed = true;

        final Task<Void> reviewFlow = reviewManager.launchReviewFlow(activity, mReviewInfo);

        reviewFlow.addOnCompleteListener(task ->
        {
            if (MyTimeApplication.isDevMode)
                Log.i(TAG, "LaunchReview - Complete");
        });

        // Cancellation and failure are each tracked under their own analytics event; completion
        // and success are only logged.
        reviewFlow.addOnCanceledListener(() ->
        {
            final Analytics analytics = Analytics.getInstance();
            analytics.trackEvent(activity, MyTimeApplication.EVENTRatingAppCancel, "");

            if (MyTimeApplication.isDevMode)
                Log.i(TAG, "Die App-Bewertung wurde abgebrochen!");
        });

        reviewFlow.addOnFailureListener(e ->
        {
            final Analytics analytics = Analytics.getInstance();
            analytics.trackEvent(activity, MyTimeApplication.EVENTRatingAppError, "");

            if (MyTimeApplication.isDevMode)
                Log.e(TAG, "Die App-Bewertung ist fehlgeschlagen!");
        });

        reviewFlow.addOnSuccessListener(aVoid ->
        {
            if (MyTimeApplication.isDevMode)
                Log.i(TAG, "LaunchReview - Success");
        });
    }

    /**
     * For example, 5 launches, 2 orders and the useful-time flag set gives true; with only 1 order
     * it gives false. The brochure count is read but is not part of the result.
     */
    public boolean isReviewContidtionReached()
    {
        final int orderAmount = Preferences.readFromPreferences(Preferences.RATE_ORDER_AMOUNT, 0);
        final int brochureAmount = Preferences.readFromPreferences(Preferences.RATE_BROCHURE_AMOUNT, 0);
        final int launchAmount = Preferences.readFromPreferences(Preferences.RATE_APP_LAUNCHES, 0);
        final boolean isUsefulTimeReached = Preferences.readFromPreferences(Preferences.RATE_USEFUL_TIME_REACHED, false);

        return isUsefulTimeReached && launchAmount >= RATE_LAUNCH && orderAmount >= RATE_ORDER;
    }

    public void incrementOrderAmount()
    {
        // With nothing stored yet, the default 0 makes the first call save 1.
        int amount = Preferences.readFromPreferences(Preferences.RATE_ORDER_AMOUNT, 0);
        Preferences.saveToPreferences(Preferences.RATE_ORDER_AMOUNT, ++amount);
    }

    public void incrementBrochureAmount()
    {
        int amount = Preferences.readFromPreferences(Preferences.RATE_BROCHURE_AMOUNT, 0);
        Preferences.saveToPreferences(Preferences.RATE_BROCHURE_AMOUNT, ++amount);
    }

    public void incrementAppLaunches()
    {
        int launch = Preferences.readFromPreferences(Preferences.RATE_APP_LAUNCHES, 0);
        Preferences.saveToPreferences(Preferences.RATE_APP_LAUNCHES, ++launch);
    }

    public int getRateAppLaunches()
    {
        return Preferences.readFromPreferences(Preferences.RATE_APP_LAUNCHES, 0);
    }

    private void incrementUsefulTime()
    {
        // Current time in epoch milliseconds.
        final long date = new Date(System.currentTimeMillis()).getTime();
        final long lastUsefulDay = Preferences.readFromPreferences(Preferences.RATE_LAST_USEFUL_DAY, 0L);

        // The first call only stores the timestamp, which is never overwritten afterwards, so the
        // three days count from that call. With the first call at time T, a call at T plus 2 days
        // stores false, and one at T plus 3 days (259,200,000 ms later) or more stores true.
        if (lastUsefulDay == NO_TIME_FOUND)
            Preferences.saveToPreferences(Preferences.RATE_LAST_USEFUL_DAY, date);

        else if (date >= (lastUsefulDay + (ONE_DAY_MS * RATE_USEFUL_TIME)))
            Preferences.saveToPreferences(Preferences.RATE_USEFUL_TIME_REACHED, true);

        else
            Preferences.saveToPreferences(Preferences.RATE_USEFUL_TIME_REACHED, false);
    }

    /**
     * Fallback-Möglichkeit, um die App zu bewerten, indem die Webseite des Google Play Store
     * im Standard-Browser geöffnet wird.
     */
    private void openGooglePlayStoreWebsite(final Activity activity)
    {
        if (!mMyTimeUtility.isActivityValid(activity))
            return;

        final MaterialDialog.Builder MaterialDialog = new MaterialDialog.Builder(activity);

        MaterialDialog.typeface((Typeface) null, (Typeface) null);
        // The rate text resource is formatted with the company_full string as its argument.
        MaterialDialog.content(activity.getResources().getString(R.string.dialogTextRateApp, activity.getString(R.string.company_full)));
        MaterialDialog.positiveText(activity.getResources().getString(R.string.button_rate));
        MaterialDialog.negativeText(activity.getResources().getString(R.string.button_no));

        // Only the positive button has a handler; the negative button uses the dialog's default
        // behavior.
        MaterialDialog.onPositive((dialog, which) ->
        {
            final String GOOGLE_PLAY_STORE_WEBSITE = "https://play.google.com/store/apps/details?id=de.dordefen";
            mMyTimeUtility.openBrowser(activity, GOOGLE_PLAY_STORE_WEBSITE);

            dialog.dismiss();
        });

        MaterialDialog.show();
    }

    /**
     * Clears the in-memory flag so that the next startReview can launch the review again.
     */
    public void resetFirstReviewStart()
    {
        isAppReviewed = false;
    }

    public void activiateAllCondition()
    {
        final long date = new Date(System.currentTimeMillis()).getTime();
        // Backdating the first-use time by exactly three days makes the next incrementUsefulTime
        // call satisfy date >= last + 3 days and store true again.
        final long timeTravel = (date - (ONE_DAY_MS * RATE_USEFUL_TIME));

        Preferences.saveToPreferences(Preferences.RATE_LAST_USEFUL_DAY, timeTravel);
        // The counters are set exactly to their thresholds, which is enough because the check uses
        // >=.
        Preferences.saveToPreferences(Preferences.RATE_APP_LAUNCHES, RATE_LAUNCH);
        Preferences.saveToPreferences(Preferences.RATE_USEFUL_TIME_REACHED, true);
        Preferences.saveToPreferences(Preferences.RATE_ORDER_AMOUNT, RATE_ORDER);
    }

    private static class Inner
    {
        private static final RatingManager INSTANCE = new RatingManager();
    }
}
