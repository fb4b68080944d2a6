/*
 * Shows an about screen as a vertical list. setupContent builds a fixed list of InfoItem rows in
 * code: developer, app version, device, model, a licenses section and a libraries section.
 * onViewCreated hands that list to an InfoAdapter, with this fragment as the click receiver.
 * onAttach must run first, because setupContent reads strings through the stored context and the
 * snackbar callback comes from the host activity. Taps come back to onClick as list positions: a
 * row with a non-empty library link opens it with an ACTION_VIEW intent, and the tenth tap on the
 * version row unlocks the rating feature through RatingManager.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.adapter.InfoAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.RatingManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.InfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements InfoAdapter.IInfoAdapter so the adapter can report row taps back here as positions
 * into mItems.
 */
public class InfoFragment extends Fragment implements InfoAdapter.IInfoAdapter {

    private final String TAG = getClass().getName();

    // Anzahl der Klicks auf die Version, um den Cheatcode zu aktivieren
    private static final int AMOUNT_CLICKS = 10;

    // - - -  Toolbar Manager - - - //
    private MyTimeUtility.ICallbackSnackbar mICallbackSnackbar; //Interface

    // - - -  Global - - - //
    private Context context;
    /**
     * Only assigned when the attached context is an Activity; it is the same object as context,
     * cast for the callback lookup.
     */
    private Activity activity;
    /**
     * Counts taps on the version row for this fragment instance. It starts at 0 whenever a new
     * instance is created and is never reset while the instance lives.
     */
    private int amountClicks = 0;

    // - - -  Utility Manager- - - //
    private MyTimeUtility myTimeUtility;

    // - - -  RecyclerView Settings - - - //
    private List<InfoItem> mItems;
    /**
     * The RecyclerView, layout manager and adapter are all created in onViewCreated and are only
     * valid once the view exists.
     */
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private InfoAdapter mInfoAdapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored before the Activity check, so setupContent can read resources even when the host
        // is not an Activity.
        this.context = context;

        // If the context is not an Activity, mICallbackSnackbar stays null, which is why onClick
        // checks it before opening a snackbar.
        if (context instanceof Activity) {

            activity = (Activity)context;

            try {
                //Callback events to Activity
                mICallbackSnackbar = (MyTimeUtility.ICallbackSnackbar)activity;
            } catch (ClassCastException castException) {
                // Rethrown with a message naming the host, so a host that lacks ICallbackSnackbar
                // fails at attach time rather than on the first cheat-code tap.
                throw new ClassCastException(activity + " must implement MyTimeUtility.ICallbackSnackbar");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the adapter is created below, because InfoAdapter receives mItems and
        // would otherwise get null.
        setupContent(); //Erstelle die Inhalte aus dem Code nicht aus der Datenbank

        myTimeUtility = new MyTimeUtility();

        // Setup the recyclerView
        mRecyclerView = view.findViewById(R.id.recyclerview);
        // Vertical and not reversed, so rows appear top to bottom in the order setupContent adds
        // them.
        mLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        // Steuern Sie die ItemDecoration Settings über die myTimeUtility Klasse
        myTimeUtility.addItemDividerDecoration(mRecyclerView);
        // Füge den Layout-Manager hinzu
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Specify a mInfoAdapter
        mInfoAdapter = new InfoAdapter(this, mItems);
        // The adapter and onClick share the same mItems list, so a position reported by the
        // adapter indexes directly into mItems.
        mRecyclerView.setAdapter(mInfoAdapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onStart() {
        // The screen is reported on every onStart, so coming back to this screen calls trackScreen
        // again.
        super.onStart();

        //Analytics - tracking the screen
        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENInfo);
    }

    @Override
    public void onResume() {
        // Runs on every resume and passes this fragment, so InfoBannerManager can show or hide its
        // banner for this screen.
        super.onResume();
        //open or close the info banner if allowed
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    @Override
    public void onDetach() {
        // Clearing the callback drops the reference to the activity's snackbar interface. The
        // context and activity fields are left as they are.
        super.onDetach();

        // Entsperrt ICallBack Events zum Activity Objekt und verhindert mögliche Memory-Leaks
        mICallbackSnackbar = null;
    }

    /**
     * Rebuilds the whole list on each call. Item type 1 rows set only a header, type 3 rows set
     * two data texts, and type 2 rows set license, name, version, developer and link. The order of
     * the add calls is the order shown on screen.
     */
    private void setupContent() {
        //Erstellen des mItems Arraylists
        mItems = new ArrayList<>();

        InfoItem mInfoItemDataRow = new InfoItem();
        mInfoItemDataRow.setItemType(3);
        mInfoItemDataRow.setDataRowOne("Entwicklung");
        mInfoItemDataRow.setDataRowTwo("Musterfirma GmbH");
        mItems.add(mInfoItemDataRow);


        InfoItem mInfoItemDataRowVersion = new InfoItem();
        mInfoItemDataRowVersion.setItemType(3);
        mInfoItemDataRowVersion.setDataRowOne("Version");
        mInfoItemDataRowVersion.setDataRowTwo("9.23.3 #150");
        // Marks this row for the cheat code. onClick also requires the first text to equal
        // "Version", so changing that label here would disable the counter.
        mInfoItemDataRowVersion.setCheatCode(true);
        mItems.add(mInfoItemDataRowVersion);

        InfoItem itemDataRowDevice = new InfoItem();
        itemDataRowDevice.setItemType(3);
        itemDataRowDevice.setDataRowOne("Gerät");
        // The device name reported by the platform build properties, read at runtime rather than
        // stored.
        itemDataRowDevice.setDataRowTwo(android.os.Build.DEVICE);
        mItems.add(itemDataRowDevice);

        InfoItem itemDataRowModelName = new InfoItem();
        itemDataRowModelName.setItemType(3);
        itemDataRowModelName.setDataRowOne("Modell");
        // The model name from the platform build properties, shown next to the device row.
        itemDataRowModelName.setDataRowTwo(android.os.Build.MODEL);
        mItems.add(itemDataRowModelName);

        InfoItem mInfoItemLicenseHeader = new InfoItem();
        mInfoItemLicenseHeader.setItemType(1);
        mInfoItemLicenseHeader.setHeader("Lizenzen");
        mItems.add(mInfoItemLicenseHeader);

        //Apache 2
        InfoItem mInfoItemDataRowApache2 = new InfoItem();
        mInfoItemDataRowApache2.setItemType(3);
        mInfoItemDataRowApache2.setDataRowOne(getString(R.string.license_name_apache_v2));
        // The row title uses the fragment's getString, while the long license text is read through
        // the context's resources. Both calls resolve from the same app resources.
        mInfoItemDataRowApache2.setDataRowTwo(context.getResources().getString(R.string.license_text_apache_v2));
        mItems.add(mInfoItemDataRowApache2);

        //CC BY-ND 3
        InfoItem mInfoItemDataRowCC = new InfoItem();
        mInfoItemDataRowCC.setItemType(3);
        mInfoItemDataRowCC.setDataRowOne(getString(R.string.license_name_ccand_v3));
        mInfoItemDataRowCC.setDataRowTwo(context.getResources().getString(R.string.license_text_ccbynd));
        mItems.add(mInfoItemDataRowCC);

        //MIT
        InfoItem mInfoItemDataRowMIT = new InfoItem();
        mInfoItemDataRowMIT.setItemType(3);
        mInfoItemDataRowMIT.setDataRowOne(getString(R.string.license_name_mit));
        mInfoItemDataRowMIT.setDataRowTwo(context.getResources().getString(R.string.license_text_mit));
        mItems.add(mInfoItemDataRowMIT);

        InfoItem mInfoItemLibraryHeader = new InfoItem();
        mInfoItemLibraryHeader.setItemType(1);
        mInfoItemLibraryHeader.setHeader("Bibliotheken");
        mItems.add(mInfoItemLibraryHeader);

        //Erstellen des Zeile mit Datenfeldern
        /* Google-gson */
        InfoItem gsonInfoItem = new InfoItem();
        // Type 2 library rows carry a link, so tapping them opens that address in onClick.
        gsonInfoItem.setItemType(2);
        gsonInfoItem.setLicenseText(getString(R.string.license_name_apache_v2));
        gsonInfoItem.setLibraryName("google-gson");
        gsonInfoItem.setLibraryVersion("2.8.9");
        gsonInfoItem.setLibraryDeveloper("Google");
        gsonInfoItem.setLibraryLink("https://github.com/google/gson");
        mItems.add(gsonInfoItem);

        /* Retrofit */
        InfoItem retrofitInfoItem = new InfoItem();
        retrofitInfoItem.setItemType(2);
        retrofitInfoItem.setLicenseText(getString(R.string.license_name_apache_v2));
        retrofitInfoItem.setLibraryName("Retrofit");
        retrofitInfoItem.setLibraryVersion("2.9.0");
        retrofitInfoItem.setLibraryDeveloper("Squareup");
        retrofitInfoItem.setLibraryLink("https://github.com/square/retrofit");
        mItems.add(retrofitInfoItem);

        /* Retrofit Converter */
        InfoItem retrofitConverter = new InfoItem();
        retrofitConverter.setItemType(2);
        retrofitConverter.setLicenseText(getString(R.string.license_name_apache_v2));
        retrofitConverter.setLibraryName("Retrofit Converters");
        retrofitConverter.setLibraryVersion("2.2.0");
        retrofitConverter.setLibraryDeveloper("Squareup");
        retrofitConverter.setLibraryLink("https://github.com/square/retrofit/tree/master/retrofit-converters");
        mItems.add(retrofitConverter);

        /* okhttp-logging-interceptor */
        InfoItem okhttpLoggingInterceptor = new InfoItem();
        okhttpLoggingInterceptor.setItemType(2);
        okhttpLoggingInterceptor.setLicenseText(getString(R.string.license_name_apache_v2));
        okhttpLoggingInterceptor.setLibraryName("Logging Interceptor");
        okhttpLoggingInterceptor.setLibraryVersion("4.9.1");
        okhttpLoggingInterceptor.setLibraryDeveloper("Squareup");
        okhttpLoggingInterceptor.setLibraryLink("https://github.com/square/okhttp/tree/master/okhttp-logging-interceptor");
        mItems.add(okhttpLoggingInterceptor);

        /* okhttp */
        InfoItem okhttp = new InfoItem();
        okhttp.setItemType(2);
        okhttp.setLicenseText(getString(R.string.license_name_apache_v2));
        okhttp.setLibraryName("OkHttp");
        okhttp.setLibraryVersion("4.9.1");
        okhttp.setLibraryDeveloper("Squareup");
        okhttp.setLibraryLink("https://github.com/square/okhttp");
        mItems.add(okhttp);

        /* android-L-icons */
        InfoItem androidIcons = new InfoItem();
        androidIcons.setItemType(2);
        androidIcons.setLicenseText(getString(R.string.license_name_ccand_v3));
        // No version is set for this entry, unlike the other library rows.
        androidIcons.setLibraryName("Android L Icons from Icons8");
        androidIcons.setLibraryDeveloper("Icons8.com");
        androidIcons.setLibraryLink("https://icons8.com/android-L");
        mItems.add(androidIcons);

        /* Glide */
        InfoItem glide = new InfoItem();
        glide.setItemType(2);
        // Builds the license line from literal text plus the MIT and Apache string resources,
        // instead of a single resource.
        glide.setLicenseText("BSD, part " + getString(R.string.license_name_mit) + " and " +getString(R.string.license_name_apache_v2));
        glide.setLibraryName("Glide");
        glide.setLibraryVersion("4.15.1");
        glide.setLibraryDeveloper("Bump Technologies / Google");
        glide.setLibraryLink("https://github.com/bumptech/glide");
        mItems.add(glide);

        /* material-dialogs */
        InfoItem materialDialogs = new InfoItem();
        materialDialogs.setItemType(2);
        materialDialogs.setLicenseText(getString(R.string.license_name_mit));
        materialDialogs.setLibraryName("Material Dialogs");
        materialDialogs.setLibraryVersion("0.9.6.0");
        materialDialogs.setLibraryDeveloper("Aidan Michael Follestad");
        materialDialogs.setLibraryLink("https://github.com/afollestad/material-dialogs");
        mItems.add(materialDialogs);

        /* Apache Commons Codec */
        InfoItem apacheCodec = new InfoItem();
        apacheCodec.setItemType(2);
        apacheCodec.setLicenseText(getString(R.string.license_name_apache_v2));
        apacheCodec.setLibraryName("Apache Commons Codec");
        apacheCodec.setLibraryVersion("1.15");
        apacheCodec.setLibraryDeveloper("Apache");
        apacheCodec.setLibraryLink("https://github.com/apache/commons-codec");
        mItems.add(apacheCodec);

        /* ZXing Android Embedded */
        InfoItem zxingAndroidEmbedded = new InfoItem();
        zxingAndroidEmbedded.setItemType(2);
        zxingAndroidEmbedded.setLicenseText(getString(R.string.license_name_apache_v2));
        zxingAndroidEmbedded.setLibraryName("ZXing Android Embedded");
        zxingAndroidEmbedded.setLibraryVersion("4.3.0");
        zxingAndroidEmbedded.setLibraryDeveloper("ZXing authors, Journey Mobile");
        zxingAndroidEmbedded.setLibraryLink("https://github.com/journeyapps/zxing-android-embedded");
        mItems.add(zxingAndroidEmbedded);

        /* ZXing */
        InfoItem zxing = new InfoItem();
        zxing.setItemType(2);
        zxing.setLicenseText(getString(R.string.license_name_apache_v2));
        zxing.setLibraryName("ZXing");
        zxing.setLibraryVersion("3.3.3");
        zxing.setLibraryDeveloper("Google, ZXing authors");
        zxing.setLibraryLink("https://github.com/zxing/zxing/");
        mItems.add(zxing);

        /* Firebase-Analytics */
        InfoItem firebaseAnalytics = new InfoItem();
        firebaseAnalytics.setItemType(2);
        firebaseAnalytics.setLicenseText(getString(R.string.license_name_apache_v2));
        firebaseAnalytics.setLibraryName("Firebase-Analytics");
        firebaseAnalytics.setLibraryVersion("21.2.0");
        firebaseAnalytics.setLibraryDeveloper("Google, Firebase authors");
        firebaseAnalytics.setLibraryLink("https://github.com/firebase/firebase-android-sdk");
        mItems.add(firebaseAnalytics);

        /* Firebase-Crashlytics */
        InfoItem firebaseCrashlytics = new InfoItem();
        firebaseCrashlytics.setItemType(2);
        firebaseCrashlytics.setLicenseText(getString(R.string.license_name_apache_v2));
        firebaseCrashlytics.setLibraryName("Firebase-Crashlytics");
        firebaseCrashlytics.setLibraryVersion("18.3.2");
        firebaseCrashlytics.setLibraryDeveloper("Google, Firebase authors");
        firebaseCrashlytics.setLibraryLink("https://github.com/firebase/firebase-android-sdk/tree/master/firebase-crashlytics");
        mItems.add(firebaseCrashlytics);

        /* Firebase-Messaging */
        InfoItem firebaseMessaging = new InfoItem();
        firebaseMessaging.setItemType(2);
        firebaseMessaging.setLicenseText(getString(R.string.license_name_apache_v2));
        firebaseMessaging.setLibraryName("Firebase-Messaging");
        firebaseMessaging.setLibraryVersion("23.1.1");
        firebaseMessaging.setLibraryDeveloper("Google, Firebase authors");
        firebaseMessaging.setLibraryLink("https://github.com/firebase/firebase-android-sdk/tree/master/firebase-messaging");
        mItems.add(firebaseMessaging);

        /* MaterialBanner */
        InfoItem materialBanner = new InfoItem();
        materialBanner.setItemType(2);
        materialBanner.setLicenseText(getString(R.string.license_name_apache_v2));
        materialBanner.setLibraryName("MaterialBanner");
        materialBanner.setLibraryVersion("1.2.0");
        materialBanner.setLibraryDeveloper("Sergey Ivanov");
        materialBanner.setLibraryLink("https://github.com/sergivonavi/MaterialBanner");
        mItems.add(materialBanner);
    }

    /**
     * Receives the adapter position of the tapped row. Both branches below can run for the same
     * tap if a row has a link and is also the cheat-code row.
     */
    @Override
    public void onClick(int position) {
        if (!mItems.get(position).getLibraryLink().isEmpty()) {

            if (!(mItems.get(position).getLibraryLink().startsWith("https://") ||
                    mItems.get(position).getLibraryLink().startsWith("http://"))) {
                // The prefixed link is written back into the item, so a later tap on the same row
                // finds the scheme already present and skips this step.
                mItems.get(position).setLibraryLink("http://" + mItems.get(position).getLibraryLink());
            }

            // ACTION_VIEW with a web URI is handled by whatever app on the device is registered
            // for that scheme.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(mItems.get(position).getLibraryLink()));
            startActivity(i);
        }

        // Both conditions must hold: the row is flagged as the cheat-code row and its first text
        // is exactly "Version" (equals is case-sensitive).
        if (mItems.get(position).isCheatCode() && mItems.get(position).getDataRowOne().equals("Version")) {
            amountClicks++;

            // Fires only when the count equals 10 exactly. Taps 1 to 9 only count, the 10th
            // triggers, and taps 11 onward never match again for this fragment instance.
            if (amountClicks == AMOUNT_CLICKS) {

                //Aktiviert die Bewertungsfunktion, realisiert durch den Cheatcode
                RatingManager.getInstance().activiateAllCondition();

                // The callback is null before attach with an Activity host and after onDetach, so
                // the snackbar is skipped then while the rating and analytics steps still run.
                if (mICallbackSnackbar != null) {
                    // The fragment's root view is passed as the view the snackbar attaches to.
                    mICallbackSnackbar.openSnackbar(getView(), R.string.hintCheatCodeAppReview, Snackbar.LENGTH_SHORT);
                }

                //Analytics - Erstelle Event, wenn der Cheatcode aktiviert wurde
                String customerNr = UserLoginManager.getInstance().getCustomer().getId();
                // The customer id read from UserLoginManager is sent as the value of the
                // cheat-code analytics event.
                Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTCheatCodeUseAppReview, customerNr);
            }
        }
    }
}
