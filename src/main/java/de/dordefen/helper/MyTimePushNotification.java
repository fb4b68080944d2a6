package de.dordefen.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.PushNotificationAction;
import de.dordefen.model.PushNotification;
import de.dordefen.service.AmazonDeviceMessenger;
import de.dordefen.service.FirebaseMessagingService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTimePushNotification
{
	private final String TAG = getClass().getName();

	/**
	 * Wie oft soll die App gestartet werden, bis die Supportanfrage dem Benutzer gezeigt wird?
	 */
	public static final int PUSH_LAUNCH = 5;

	/**
	 * Utility-Klasse.
	 */
	private final MyTimeUtility mMyTimeUtility = new MyTimeUtility();

	/**
	 * Amazon Device Notification Registrierung.
	 */
	private Notification mAmazonDeviceMessenger;

	/**
	 * Firebase Cloud Messaging Registrierung.
	 */
	private Notification mFirebaseCloudMessaging;

	private ICallbackPushNotification mICallbackPushNotification;

	private boolean isPushStarted = false;

	public interface ICallbackPushNotification
	{
		/**
		 * Zeigt dem Benutzer die Abfrage an, ob die Push-Nachrichten erlaubt sind.
		 */
		void openPushPermissionDialog();
	}

	private static class Inner
	{
		private static MyTimePushNotification INSTANCE = new MyTimePushNotification();
	}

	public static MyTimePushNotification getInstance()
	{
		return Inner.INSTANCE;
	}

	private MyTimePushNotification()
	{

	}

	/**
	 * Erstellt den Notification-Service passend zur Plattform und registriert das Geraet dort.
	 */
	private void initPushNotification(final Context context, String operatingSystem)
	{
		switch (operatingSystem)
		{
			case "android":
				mFirebaseCloudMessaging = new FirebaseMessagingService();
				mFirebaseCloudMessaging.registerDevice(context, mNotificationCallbackNotification);
				break;
			case "kindle":
				mAmazonDeviceMessenger = new AmazonDeviceMessenger();
				mAmazonDeviceMessenger.registerDevice(context, mNotificationCallbackNotification);
				break;
			default:
				Log.e(TAG, "Unbekannte Plattform \"" + operatingSystem + "\" - Service fuer PushNotification konnte nicht erstellt werden!");
				break;
		}
	}

	/**
	 * Kommt das Endgeraet mit dem Notification-Service der Plattform zurecht?
	 *
	 * @param context Application Context
	 *
	 * @return {@code true} Falls der Notification-Service das Geraet unterstuetzt | {@code false} Falls nicht oder kein Service erstellt wurde
	 */
	public boolean isSupported(Context context)
	{
		if (mAmazonDeviceMessenger != null) {
			return mAmazonDeviceMessenger.isSupported(context);
		} else if (mFirebaseCloudMessaging != null) {
			return mFirebaseCloudMessaging.isSupported(context);
		} else {
			Log.e(TAG, "Unbekanntes Geraet, kein Nutzen von ADM oder GCM moeglich!");
			return false;
		}
	}

	/**
	 * Wurde die App oft genug gestartet, um die Supportanfrage zu zeigen?
	 *
	 * @return {@code true} Bedingungen sind voll erfuellt | {@code false} Bedingungen sind noch nicht erfuellt
	 */
	public boolean isPushContidtionReached()
	{
		return (Preferences.readFromPreferences(Preferences.PUSH_APP_LAUNCHES, 0) >= PUSH_LAUNCH);
	}

	/**
	 * @return {@code true} Supportanfrage wurde schon gezeigt | {@code false} Supportanfrage wurde noch nicht gezeigt
	 */
	public boolean isPushAskPermission()
	{
		return (Preferences.isInPreferences(Preferences.PUSH_ASK_PERMISSION));
	}

	/**
	 * Erhoeht die Anzahl der App-Starts, um mit der Zeit die Supportanfrage zu zeigen.
	 */
	private void incrementAppLaunches()
	{
		int appLaunches = Preferences.readFromPreferences(Preferences.PUSH_APP_LAUNCHES, 0);
		Preferences.saveToPreferences(Preferences.PUSH_APP_LAUNCHES, appLaunches + 1);
	}

	/**
	 * Frage an den Benutzer stellen, ob man die Gruende fuer die Nutzung der Push-Nachrichten zeigen soll,
	 * sofern dies bekannt ist.
	 *
	 * @param context Activity, die ICallbackPushNotification implementiert
	 */
	public void askForPushNotification(final ComponentActivity context)
	{
		// Ausgabe der Push-ID und ob dieses bestaetigt wurde
		if (MyTimeApplication.isDevMode)
		{
			String registrationId = Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0");
			String pushAccepted = (Preferences.readFromPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, false)) ? "1" : "0";
			Log.d(TAG, "Registrierungs-ID: " + registrationId);
			Log.d(TAG, "Hat User Push-Nachrichten aktiviert: " + pushAccepted);
		}

		if (isPushStarted) {
			return;
		}
		isPushStarted = true;

		incrementAppLaunches();

		if (context instanceof Activity && mMyTimeUtility.isActivityValid(context))
		{
			try
			{
				mICallbackPushNotification = (ICallbackPushNotification) context;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(context + " must implement MyTimePushNotification.ICallbackPushNotification");
			}

			initPushNotification(context, mMyTimeUtility.getOperatingSystem());

			if (isPushContidtionReached() &&    // Nur beeinflusst von der Anzahl der App-Starts
				!isPushAskPermission() &&       // Wenn der Benutzer noch nicht abgestimmt hat
				getInstance().isSupported(context))  // Device kann Push-Benachrichtigungen empfangen
			{
				// Ab dem Betriebssystem Android 13 muss man den Benachrichtigungen grundsaetzlich noch zustimmen
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
					{
						// Push-Benachrichtigung wurde zugestimmt, demnach verarbeitet der Server diese mit der Erlaubnis
						saveAndSendPushSettings(true, false);
					}
					else
					{
						if (context.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
						{
							new MaterialDialog.Builder(context)
								.typeface((Typeface) null, (Typeface) null)
								.content(context.getString(R.string.dialogTextPushNotificationWhy))
								.canceledOnTouchOutside(false) 	// user MUST answer this dialog
								.positiveText(context.getString(R.string.button_allow))
								.negativeText(context.getString(R.string.button_allow_not))
								.onPositive((dialog, which) ->
								{
									this.mICallbackPushNotification.openPushPermissionDialog();
									setPushAskPermission();
								})
								.onNegative((dialog, which) ->
								{
									// Push-Benachrichtigung wurde nicht zugestimmt, demnach verarbeitet der Server diese mit der Verweigerung
									saveAndSendPushSettings(false, true);
									setPushAskPermission();
									Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTPushUserPermisson, Boolean.toString(false));
								})
								.show();
						}
						else
						{
							this.mICallbackPushNotification.openPushPermissionDialog();
						}
					}
				}
				// Android-Versionen vor 13
				else if (mMyTimeUtility.getOperatingSystem().equals("android") || mMyTimeUtility.getOperatingSystem().equals("kindle"))
				{
					new MaterialDialog.Builder(context)
						.typeface((Typeface) null, (Typeface) null)
						.content(context.getString(R.string.dialogTextPushNotification))
						.canceledOnTouchOutside(false) 	// user MUST answer this dialog
						.positiveText(context.getString(R.string.button_yes))
						.negativeText(context.getString(R.string.button_no))
						.onPositive((dialog, which) ->
						{
							// Push-Benachrichtigung wurde zugestimmt, demnach verarbeitet der Server diese mit der Erlaubnis
							saveAndSendPushSettings(true, true);
							setPushAskPermission();
							Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTPushUserPermisson, Boolean.toString(true));
						})
						.onNegative((dialog, which) ->
						{
							// Push-Benachrichtigung wurde nicht zugestimmt, demnach verarbeitet der Server diese mit der Verweigerung
							saveAndSendPushSettings(false, true);
							setPushAskPermission();
							Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTPushUserPermisson, Boolean.toString(false));
						})
						.show();
				}
			}
		}
	}

	/**
	 * Setzt eine Rueckgabe, ob der User Push-Nachrichten erhalten darf.
	 *
	 * @param choosedAnswer Klickte <b>Ja</b>, so ist {@code true} (sonst {@code false})
	 * @param mustSend sollen die Einstellungen direkt an Archiv gesendet werden?
	 */
	public void saveAndSendPushSettings(boolean choosedAnswer, boolean mustSend)
	{
		if (Preferences.isInPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED))
		{
			boolean savedAnswer = Preferences.readFromPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, false);

			// Senden erzwungen oder gespeichertes Resultat weicht von dem aktuellsten Klick ab
			if (mustSend || (choosedAnswer ^ savedAnswer)) // XOR
			{
				Preferences.saveToPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, choosedAnswer);
				sendPushSettingsToMyTimeServer();
			}
		}
		else
		{
			// Es wurde noch nie gehandelt!
			Preferences.saveToPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, choosedAnswer);
			sendPushSettingsToMyTimeServer();
		}
	}

	/**
	 * Setzt ein Speicherort der App, das der User nach der Push-Nachricht Berechtigung gefragt wurde.
	 */
	public void setPushAskPermission()
	{
		Preferences.saveToPreferences(Preferences.PUSH_ASK_PERMISSION, true);
	}

	/**
	 * Schickt die hinterlegten Push-Einstellungen zum MyTime-Archiv.
	 *
	 * Wartet mehrmals, falls die Registrierungs-ID von der Push-Notification noch nicht da ist.
	 */
	public synchronized void sendPushSettingsToMyTimeServer()
	{
		new Thread(new Runnable()
		{
			private int attempt = 0;
			private PushNotification pushNotification = new PushNotification();

			/**
			 * About the while-loop:
			 *
			 * The registration-id may not be in the preferences yet, because the
			 * asynchronous service delivers it via callback. The thread waits a few
			 * times for it before giving up.
			 */
			@Override
			public void run()
			{
				try
				{
					String customerId = de.dordefen.helper.Preferences.readFromPreferences(Preferences.USER_CUSTOMER_ID, "0");
					String enabled = (Preferences.readFromPreferences(Preferences.PUSH_USER_PERMISSION_APPROVED, false)) ? "1" : "0";
					String device = (mMyTimeUtility.getOperatingSystem().equals("kindle")) ? "Amazon" : "Android";

					pushNotification.setCustomerId(customerId);
					pushNotification.setEnabled(enabled);
					pushNotification.setDevice(device);

					while (true)
					{
						final String registrationId = de.dordefen.helper.Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0");
						pushNotification.setRegistrationId(registrationId);

						if (MyTimeApplication.isDevMode)
						{
							Log.d(TAG, "Registrierungs-ID zum Server schicken: " + registrationId);
							Log.d(TAG, "Push-Nachrichten aktiviert: " + enabled);
						}

						if (!pushNotification.getRegistrationId().equals("0"))
						{
							break;
						}

						if (attempt >= 3)
						{
							Log.e(TAG, "Senden der Push-Settings wegen fehlende Registrierungs-ID fehlgeschlagen!");
							return;
						}

						Thread.sleep(2000);
						attempt++;
					}

					PushNotificationAction.getInstance().registration(pushNotification, mPushNotificationCallback);
				}
				catch (Exception e)
				{
					if (MyTimeApplication.isDevMode)
					{
						Log.e(TAG, e.toString());
					}
				}
			}
		}).start();
	}

	/**
	 * Loescht die Einstellungen vom MyTime-Archiv.
	 */
	public void clearSettingsFromMyTimeServer()
	{
		String registrationId = de.dordefen.helper.Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0");

		if (!registrationId.equals("0"))
		{
			PushNotificationAction.getInstance().unregistration(registrationId, mPushNotificationCallback);
		}

		de.dordefen.helper.Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, "0");
	}

	/**
	 * Rueckmeldungen der Registrierung beim Push-Dienst.
	 */
	private Notification.CallbackNotification mNotificationCallbackNotification = new Notification.CallbackNotification()
	{
		@Override
		public void registeredSuccess(String registrationId)
		{
			if (registrationId != null && !registrationId.equals(""))
			{
				if (!de.dordefen.helper.Preferences.readFromPreferences(Preferences.PUSH_DEVICE_ID, "0").equals(registrationId))
				{
					// Die neue ID wird gespeichert und zum MyTime-Archiv geschickt
					de.dordefen.helper.Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, registrationId);
					sendPushSettingsToMyTimeServer();
				}
			}
		}

		@Override
		public void registeredFailure(String error)
		{
			if (MyTimeApplication.isDevMode)
			{
				switch (error)
				{
					case "ERROR_INVALID_SENDER":
						Log.e(TAG, "ERROR_INVALID_SENDER");
						Log.e(TAG, " Fehlerhaften API-Key erkannt!");
						break;

					case "ERROR_SERVICE_NOT_AVAILABLE":
						Log.e(TAG, "ERROR_SERVICE_NOT_AVAILABLE");
						Log.e(TAG, " Push-Notification-Server vom Anbieter ist nicht zu erreichen!");
						break;

					case "ERROR_AUTHENTICATION_FAILED":
						Log.e(TAG, "ERROR_AUTHENTICATION_FAILED");
						Log.e(TAG, " Fehler in der Registrierung des Geraets!");
						break;

					case "ERROR_NO_DATA_FROM_SERVER":
						Log.e(TAG, "ERROR_NO_DATA_FROM_SERVER");
						Log.e(TAG, " Keine Daten vom eigenen Server erhalten!");
						break;

					default:
						Log.e(TAG, "Unbekannter Fehler!");
						break;
				}
			}
		}

		@Override
		public void unregistered()
		{
			clearSettingsFromMyTimeServer();
		}
	};

	/**
	 * Ruckmeldung vom MyTime-Archiv wegen dem Eintrag der Push-Settings.
	 */
	private Callback<JsonElement> mPushNotificationCallback = new Callback<JsonElement>()
	{
		@Override
		public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
		{
			MyTimeCookieManager.getInstance().readCookiesFromResponse(response); // Cookie lesen und speichern
		}

		@Override
		public void onFailure(Call<JsonElement> call, Throwable t)
		{
			if (MyTimeApplication.isDevMode)
			{
				final String message = (t.getMessage() != null) ? t.getMessage() : getClass().getName() + ": Unbekannter Fehler! (mPushNotificationCallback)";
				Log.e(TAG, message);
			}
		}
	};

	/**
	 * Setzt zurueck, dass askForPushNotification in dieser Sitzung bereits ausgefuehrt wurde,
	 * damit die Abfrage beim naechsten Aufruf erneut geprueft wird.
	 */
	public void resetFirstPushStart()
	{
		isPushStarted = false;
	}
}
