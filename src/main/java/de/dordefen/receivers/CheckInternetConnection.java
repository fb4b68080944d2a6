/*
 * A broadcast receiver that checks connectivity each time it gets a broadcast and reports the
 * result to an Activity through ICallbackCheckInternet. The Activity passed to the constructor
 * must implement that interface.
 */
package de.dordefen.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dordefen.helper.MyTimeUtility;

public class CheckInternetConnection extends BroadcastReceiver {
  private final String TAG = this.getClass().getName();

  ICallbackCheckInternet mICallbackCheckInternet;

  public CheckInternetConnection() {
  }

  /**
   * The cast fails at construction time and not later in onReceive, and the new exception gives a
   * message that names the interface the Activity must implement.
   */
  public CheckInternetConnection(Activity activity) {
    try {
      this.mICallbackCheckInternet = (ICallbackCheckInternet) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement ICallbackCheckInternet!");
    }
  }

  @Override public void onReceive(Context context, Intent intent) {
    MyTimeUtility myTimeUtility = new MyTimeUtility();
    // The context is cast to Activity, so the receiver must be called with an Activity context.
    boolean isInternetAvailable = myTimeUtility.isInternetAvailable((Activity)context);

    // The result is inverted: the callback receives true when no internet is available.
    mICallbackCheckInternet.showNotificationFragment(!isInternetAvailable);
  }

  public interface ICallbackCheckInternet {
    void showNotificationFragment(boolean state);
  }
}
