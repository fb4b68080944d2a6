/*
 * Builds the settings screen as a flat list of SettingsItem rows shown by SettingsAdapter in a
 * vertical RecyclerView, covering push notifications and analytics consent. onAttach keeps the
 * host activity and its toolbar callback, onViewCreated prepares the list view, and each onStart
 * passes the device notification state to the push helper, rebuilds the rows and installs a fresh
 * adapter. Which push rows appear depends on push support, the API level and whether the device
 * allows notifications. The adapter reports switch changes and button taps through the listener
 * methods, which write preferences, switch tracking on or off, or open the privacy page, the shop
 * catalog or the system notification settings.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.adapter.SettingsAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimePushNotification;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.SettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SettingsFragment for MyTime
 * This fragment shows the push notification and analytics settings
 */
public class SettingsFragment extends Fragment implements SettingsAdapter.ISettingsAdapterInteractionListener {

    private RecyclerView mRecyclerView;
    private SettingsAdapter mSettingsAdapter;
    /**
     * Set in onAttach and used afterwards for resources, colors, analytics calls and starting the
     * settings activity.
     */
    private Context context;
    private LinearLayoutManager mLayoutManager;
    /**
     * Only assigned when the attached context is an Activity; onStart and setupSettingsItem hand
     * it to NotificationManagerCompat.from.
     */
    private Activity mActivity;

    /**
     * Both flags are reread from preferences on every setupSettingsItem call and only seed the
     * switch states.
     */
    private boolean hasUserPushApproved = false;
    private boolean useGoogleAnalytics = false;

    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;

    private MyTimeUtility myTimeUtility;
    private final String TAG = getClass().getName();

    /**
     * Shared by setupSettingsItem and onCheckedChange: the adapter receives this same list, so a
     * position it reports indexes directly into it.
     */
    List<SettingsItem> settingsItemList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        // If the context is not an Activity, neither mActivity nor the toolbar callback is
        // assigned.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            mActivity = activity;

            try {
                // A failed cast is rethrown with a message naming the activity and the interface
                // it has to implement.
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) (activity);
            } catch (ClassCastException exception) {
                throw new ClassCastException(activity + " must implement MyTimeToolbarManager.ICallbackToolbar");
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment;
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for onOpenAppSettings, which asks it for the operating system name.
        myTimeUtility = new MyTimeUtility();
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Send screen for google analytics tracking
        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENSettings);

        // save push notification settings according to the device notification state
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mActivity);
        final boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();

        // Called on every start with the current device state, so a change made in the system
        // settings is passed on when the user comes back to this screen.
        MyTimePushNotification.getInstance().saveAndSendPushSettings(isNotificationEnabled, false);
        // The rows are rebuilt after that call, so they reflect the device state read just now.
        setupSettingsItem();

        if (settingsItemList != null) {
            // A new adapter is created on each start because the list is rebuilt in place and its
            // length can differ from the previous start.
            mSettingsAdapter = new SettingsAdapter(this, settingsItemList);
            mRecyclerView.setAdapter(mSettingsAdapter);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the fragment to the banner manager on each resume so it can decide whether to show
        // or hide a banner here.
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(SettingsFragment.this);
    }

    private void setupSettingsItem() {

        // Without clearing, every onStart would append a second copy of all rows.
        settingsItemList.clear();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mActivity);
        final boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();
        final int enabledTextColor;

        // Push rows are drawn in the secondary text color while the device allows notifications
        // and in the deactivated color otherwise.
        if (isNotificationEnabled) {
            enabledTextColor = ContextCompat.getColor(context, R.color.colorSecondaryText);
        } else {
            enabledTextColor = ContextCompat.getColor(context, R.color.colorDeactivate);
        }

        // Push approval defaults to false and analytics to true when no value has been stored yet.
        hasUserPushApproved = Preferences.readFromPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, false);
        useGoogleAnalytics = Preferences.readFromPreferences(Preferences.PREF_KEY_GOOGLEANALYTICS, true);

        // PUSH NOTIFICATION SECTION
        if (MyTimePushNotification.getInstance().isSupported(mActivity)) {

            // headline
            SettingsItem headline = new SettingsItem();
            headline.setItemType(SettingsItem.HEADER);
            headline.setHeaderTitle("Push-Nachrichten");
            settingsItemList.add(headline);

            // On API 33 and above there is no in-app push switch; the user gets a text and a
            // button into the system settings, and the text changes to the disabled message when
            // the device blocks notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                SettingsItem textForPushText = new SettingsItem();
                textForPushText.setItemType(SettingsItem.TEXT);
                textForPushText.setTextColor(enabledTextColor);
                if (isNotificationEnabled) {
                    textForPushText.setText(context.getResources().getString(R.string.push_notification_text_api33));
                } else {
                    textForPushText.setText(context.getResources().getString(R.string.errorMsgPushNotificationDisabled));
                }
                settingsItemList.add(textForPushText);

                SettingsItem buttonForPushSettings = new SettingsItem();
                buttonForPushSettings.setItemType(SettingsItem.BUTTON);
                buttonForPushSettings.setButton1Type(SettingsItem.BUTTON_TYPE_SETTINGS);
                buttonForPushSettings.setButton1Text("Einstellungen");
                settingsItemList.add(buttonForPushSettings);

            } else {

                // text and message
                SettingsItem textForPushText = new SettingsItem();
                textForPushText.setItemType(SettingsItem.TEXT);
                textForPushText.setText(context.getResources().getString(R.string.push_notification_text));
                textForPushText.setTextColor(enabledTextColor);
                settingsItemList.add(textForPushText);

                // push toggle
                SettingsItem pushSwitch = new SettingsItem();
                pushSwitch.setItemType(SettingsItem.SWITCH);
                pushSwitch.setSwitchType(SettingsItem.SWITCH_TYPE_PUSH_NOTIFICATION);
                pushSwitch.setIsChecked(hasUserPushApproved);
                pushSwitch.setText("Erlauben");
                pushSwitch.setTextColor(enabledTextColor);
                pushSwitch.setEnabled(isNotificationEnabled);
                settingsItemList.add(pushSwitch);

                // if device push notification is disabled
                if (!isNotificationEnabled) {

                    SettingsItem textForPushHint = new SettingsItem();
                    textForPushHint.setItemType(SettingsItem.TEXT);
                    textForPushHint.setText(context.getResources().getString(R.string.errorMsgPushNotificationDisabled));
                    settingsItemList.add(textForPushHint);

                    SettingsItem buttonForPushSettings = new SettingsItem();
                    buttonForPushSettings.setItemType(SettingsItem.BUTTON);
                    buttonForPushSettings.setButton1Type(SettingsItem.BUTTON_TYPE_SETTINGS);
                    buttonForPushSettings.setButton1Text("Einstellungen");
                    settingsItemList.add(buttonForPushSettings);

                }
            }

        }

        // GOOGLE ANALYTICS
        // headline
        SettingsItem headline = new SettingsItem();
        headline.setItemType(SettingsItem.HEADER);
        headline.setHeaderTitle("Datenauswertung");
        settingsItemList.add(headline);

        SettingsItem googleText = new SettingsItem();
        googleText.setItemType(SettingsItem.TEXT);
        googleText.setText(context.getResources().getString(R.string.content_settings_google_analytics));
        settingsItemList.add(googleText);

        SettingsItem googleSwitch = new SettingsItem();
        googleSwitch.setItemType(SettingsItem.SWITCH);
        googleSwitch.setSwitchType(SettingsItem.SWITCH_TYPE_GOOGLEANALYTICS);
        googleSwitch.setIsChecked(useGoogleAnalytics);
        googleSwitch.setText("Erlauben");
        settingsItemList.add(googleSwitch);

        SettingsItem googleButton = new SettingsItem();
        // A BUTTONS row carries two buttons, each with its own type and label.
        googleButton.setItemType(SettingsItem.BUTTONS);
        googleButton.setButton1Type(SettingsItem.BUTTON_TYPE_PRIVACY);
        googleButton.setButton2Type(SettingsItem.BUTTON_TYPE_BACK_TO_SHOP);
        googleButton.setButton1Text("Zum Shop");
        googleButton.setButton2Text("Datenschutz");
        settingsItemList.add(googleButton);

    }

    @Override
    public synchronized void onCheckedChange(int position, boolean isCheck) {

        // Only switch rows are handled; positions of other rows are ignored.
        if (settingsItemList.get(position).getItemType() == SettingsItem.SWITCH) {

            if (settingsItemList.get(position).getSwitchType() == SettingsItem.SWITCH_TYPE_PUSH_NOTIFICATION) {
                // Permission is requested only when the switch is turned on, while the new state
                // is saved and sent for both on and off.
                if (isCheck) {
                    MyTimePushNotification.getInstance().setPushAskPermission();
                }
                MyTimePushNotification.getInstance().saveAndSendPushSettings(isCheck, false);

            }

            if (settingsItemList.get(position).getSwitchType() == SettingsItem.SWITCH_TYPE_GOOGLEANALYTICS) {
                // The choice is stored first and then applied to the tracking helper right away.
                Preferences.saveToPreferences(Preferences.PREF_KEY_GOOGLEANALYTICS, isCheck);
                Analytics.getInstance().setTrackingEnabled(context, isCheck);
            }

        }

    }

    @Override
    public void onOpenPrivacy() {

        // The toolbar title is updated before the privacy web view fragment replaces the content
        // frame.
        mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_privacy_policy, true);

        MyTimeFragmentManager myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
        myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(UrlManager.URL_DATA_PRIVACY), true);

    }

    @Override
    public void onOpenAppSettings() {

        // Kindle devices get the general system settings screen; the Android branch targets this
        // app's notification settings by package name.
        if (myTimeUtility.getOperatingSystem().equals("kindle")) {

            final Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);

        } else if (myTimeUtility.getOperatingSystem().equals("android")) {

            final Intent intent = new Intent();
            // From API 26 the package is passed with the platform extra; older versions receive it
            // through the app_package and app_uid extras.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Direct access to app push settings
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                // Manual access to app settings
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            // No settings screen opens for an operating system name other than kindle or android.
            context.startActivity(intent);

        }

    }

    @Override
    public void onOpenShop() {

        // The shop title string serves both as the catalog fragment's title argument and as the
        // new toolbar title.
        String SHOP = context.getResources().getString(R.string.toolbar_title_shop);

        MyTimeFragmentManager myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
        myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance("210000000", SHOP, 0), false);

        // UPDATE Current ToolbarTitle
        mICallbackToolbar.changeToolbarTitle(SHOP, false);
    }

}
