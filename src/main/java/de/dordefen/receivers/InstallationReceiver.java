package de.dordefen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.ValidateAndHelp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallationReceiver extends BroadcastReceiver {
  private final String TAG = this.getClass().getName();

  @Override public void onReceive(Context context, Intent intent) {
    // Set the merchantID
    String rawReferrer = intent.getStringExtra("referrer");
    Log.i(TAG, "rawReferrer: " + rawReferrer);
    if (rawReferrer != null) {
      trackReferrerAttributes(rawReferrer, context, intent);
    }
  }

  private void trackReferrerAttributes(final String rawReferrer, Context context, Intent intent) {
    try {
      // this is the referrer string that was passed in GooglePlay Store URL.
      // example string obtained when user clicks on the ad.
      String refURI =
          URLDecoder.decode(rawReferrer, "UTF-8"); // utm_source=abc&utm_medium=google&utm_term=xyz&utm_campaign=pqr&MerchantID=BigAds

      // parsing the url parameter into a Uri so that we can use our existing
      // utility method and extract query parameter key-value pair
      String dummyUrl = UrlManager.SHOP_URL + "/index.php?" + refURI;
      Uri uri = Uri.parse(dummyUrl);
      ValidateAndHelp validateAndHelp = ValidateAndHelp.getInstance();

      Map<String, String> queryParams = validateAndHelp.getQueryParameter(uri);

      Map<String, String> trackingParams = new HashMap<>();
      for (Map.Entry<String, String> entry : queryParams.entrySet()) {
        if (entry.getKey().equals("utm_campaign")) {
          for (Map.Entry<String, String> merchEntry : queryParams.entrySet()) {
            if (merchEntry.getKey().equals("MerchantID")) {
              MyTimeUtility.MERCHANT_ID = merchEntry.getValue();
              Log.i(TAG, "MyTimeApplication.MERCHANT_ID: " + MyTimeUtility.MERCHANT_ID);
            }
          }
          trackingParams.put((String) entry.getKey(), MyTimeUtility.MERCHANT_ID);
        } else if (entry.getKey().contains("utm_")) {
          trackingParams.put((String) entry.getKey(), (String) entry.getValue());
        }
      }

      String sb = "";
      for (Map.Entry<String, String> entry : trackingParams.entrySet()) {
        sb +=entry.getKey()+"="+entry.getValue()+"&";
      }

      // Save the merchantID to Preferences.java for further use
      Preferences.saveToPreferences(Preferences.CAMPAIGN, MyTimeUtility.MERCHANT_ID);

      // Save the raw referrer data to the Preferences.java
      Preferences.saveToPreferences(Preferences.RAW_REFERRER, rawReferrer);


      Log.i(TAG, "Begin CampaignTrackingReceiver().onReceive");

      intent.removeExtra("referrer");
      intent.putExtra("referrer", sb); //Save tracking params as referrer key

      Log.i(TAG, "End CampaignTrackingReceiver().onReceive");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }
}
