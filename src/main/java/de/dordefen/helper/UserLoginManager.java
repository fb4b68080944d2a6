/*
 * Keeps the app's single customer session, built lazily as one shared instance. Each public action
 * stores the caller's listener in a field, starts a request through UserAction and hands it one of
 * the private Retrofit callbacks. That callback parses the JSON reply, updates the shared
 * mCustomer and the stored preferences, then reports to the stored listener. Login takes two
 * requests: the login reply is kept in mLoginJsonElement and, if its status is ok, a login-status
 * check follows whose callback builds the customer from that kept reply. Logout likewise leads
 * into a status check that must report not authenticated. Each listener slot holds only the latest
 * listener, so a second call of the same kind before the first reply changes who is notified.
 */
package de.dordefen.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.UserAction;
import de.dordefen.model.Customer;
import de.dordefen.model.KeyAccount;
import de.dordefen.model.LoginStatus;
import de.dordefen.model.LogoutStatus;
import de.dordefen.model.MessagesLogin;
import de.dordefen.model.MessagesPasswordChange;
import de.dordefen.model.ShopFeatures;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLoginManager {

    /**
     * Runtime class name of the manager; the anonymous callbacks use it as the log tag for their
     * dev-mode error logs.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Current customer. It is replaced as a whole by a successful login, by checkUserLogin (from
     * preferences) and by removeUserCredentials; otherwise only its flags and fields are changed.
     * A null deserialize result can leave it null, which getCustomer covers.
     */
    private Customer mCustomer;

    private final MyTimeJsonUtility mMyTimeJsonUtility;

    /**
     * Body of the latest login reply. mCallbackCheckLogin reads the customer data from here rather
     * than from its own reply, so this must be assigned before the status check starts, as
     * mCallbackLogin does.
     */
    private JsonElement mLoginJsonElement;

    /**
     * Listener slots, each set by its public action just before the request starts. The private
     * callbacks call them directly, without a null check.
     */
    private CallbackLogin mCallbackLoginExt;
    private CallbackFetchShopFeatures mCallbackFetchShopFeaturesExt;
    private CallbackChangePassword mCallbackChangePasswordExt;

    private CallbackLogout mCallbackLogoutExt;

    /**
     * Starts as an empty ShopFeatures and is replaced by each fetch reply, possibly with null;
     * getShopFeatures guards against that.
     */
    private ShopFeatures mShopFeatures;

    // temporarily access data
    private String tmpPw;

    // -------------------------------------------------------------------------------------------------------------
    // constructor and Singleton
    // -------------------------------------------------------------------------------------------------------------
    private UserLoginManager() {
        // The empty customer and features let the getters and flag setters work before any request
        // has answered.
        mMyTimeJsonUtility = new MyTimeJsonUtility();
        mCustomer = new Customer();
        mShopFeatures = new ShopFeatures();

        tmpPw = "";
    }

    /**
     * Holder idiom: INSTANCE is created when Inner is first loaded, which happens on the first
     * getInstance call. Class initialisation runs once, even when several threads call getInstance
     * at the same time.
     */
    private static class Inner {
        private static final UserLoginManager INSTANCE = new UserLoginManager();
    }

    public static UserLoginManager getInstance() {
        return Inner.INSTANCE;
    }

    // -------------------------------------------------------------------------------------------------------------
    // callback for login
    // -------------------------------------------------------------------------------------------------------------

    private final Callback<JsonElement> mCallbackLogin = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // Cookies are taken before the body is checked, so the server's session cookies are
            // kept even when the login is refused.
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);

            mLoginJsonElement = response.body();
            // Success is a text search on the serialized JSON for "status":"ok" written without
            // spaces. For example, {"status":"ok","data":{...}} passes, while a null body or any
            // other status goes to the else branch.
            if(mLoginJsonElement != null && mLoginJsonElement.toString().contains("\"status\":\"ok\"")) {
                // The customer is not built yet; mCallbackCheckLogin finishes the login when the
                // status check answers.
                UserAction.getInstance().checkLoginStatus(mCallbackCheckLogin);
            }

            // more informations...
            else {
                MessagesLogin messagesLogin;

                // Server messages are read from the reply's "messages" member; with no body there
                // are no messages.
                if(mLoginJsonElement != null)  messagesLogin = mMyTimeJsonUtility.deserialize(mLoginJsonElement.getAsJsonObject().get("messages"), MessagesLogin.class);
                else                           messagesLogin = null;

                // The first general message is shown. For example, general
                // [{"text":"A"},{"text":"B"}] gives "A". Null messages or an empty general list
                // fall back to the fixed generic error text.
                final String errorMessage = messagesLogin != null && !messagesLogin.getGeneralList().isEmpty()
                        ? messagesLogin.getGeneralList().get(0).getText()
                        : "Es ist ein unerwarteter Fehler aufgetreten. Bitte versuchen Sie es später noch einmal.";

                mCallbackLoginExt.loginFailure(errorMessage);
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            // A transport failure reports an empty message, and the listener decides what to show.
            mCallbackLoginExt.loginFailure("");

            if(MyTimeApplication.isDevMode) {
                // Inside the anonymous class, getClass() names the anonymous class, and the text
                // in brackets tells which callback failed.
                final String msg = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackLogin)";
                Log.e(TAG, msg);
            }
        }
    };

    // -------------------------------------------------------------------------------------------------------------
    // callback to login
    // -------------------------------------------------------------------------------------------------------------

    private final Callback<JsonElement> mCallbackCheckLogin = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);

            final JsonElement checkLoginJsonElement = response.body();

            // The status reply only has to contain a "data" member; its content is not read here.
            if(checkLoginJsonElement == null || checkLoginJsonElement.getAsJsonObject().get("data") == null) {
                mCallbackLoginExt.loginFailure("");
                return;
            }

            // save current used password
            final String currentPassword = mCustomer.getPassword();

            // The new customer comes from the login reply's data, not from this reply. It replaces
            // the object startLogin filled, so the password captured just above is put back onto
            // it.
            mCustomer = mMyTimeJsonUtility.deserialize(mLoginJsonElement.getAsJsonObject().get("data"), Customer.class);
            if(mCustomer != null) {
                // Setting the flag and password before createUserCredentials means the preferences
                // receive the password from startLogin.
                mCustomer.setIsLoggedIn(true);
                mCustomer.setPassword(currentPassword);

                // create user credential
                createUserCredentials(mCustomer);

                // Success is reported only after the credentials have been written, so the
                // listener can already read them from preferences.
                mCallbackLoginExt.loginSuccess();
            }

            else mCallbackLoginExt.loginFailure("");
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            mCallbackLoginExt.loginFailure("");

            if(MyTimeApplication.isDevMode) {
                final String msg = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackCheckLogin)";
                Log.e(TAG, msg);
            }
        }
    };

    // -------------------------------------------------------------------------------------------------------------
    // check user login
    // -------------------------------------------------------------------------------------------------------------

    private final Callback<JsonElement> mCallbackCheckLoginStatus = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);

            final JsonElement checkLoginJsonElement = response.body();

            // Any reply that is null, not an object, or lacks "data" clears both login flags and
            // tells the listener that no user is logged in.
            if(checkLoginJsonElement == null || !checkLoginJsonElement.isJsonObject() || checkLoginJsonElement.getAsJsonObject() == null || checkLoginJsonElement.getAsJsonObject().get("data") == null) {
                mCustomer.setIsLoggedIn(false);
                mCustomer.setIsGuestLoggedIn(false);

                mCallbackLoginExt.isUserLogin(false);
                return;
            }

            final LoginStatus loginStatus = mMyTimeJsonUtility.deserialize(checkLoginJsonElement.getAsJsonObject().get("data"), LoginStatus.class);

            if(loginStatus != null) {
                // The access key is saved whenever a status was parsed, authenticated or not, so
                // the stored key follows the server's current one.
                Preferences.saveToPreferences(Preferences.ACCESSKEY, loginStatus.getAccesskey());
            }

            if(loginStatus != null && loginStatus.isAuthenticated()) {
                mCustomer.setIsLoggedIn(true);
                // The guest flag follows the server, so a guest session counts as logged in with
                // the guest flag set.
                mCustomer.setIsGuestLoggedIn(loginStatus.isGuestCustomer());

                mCallbackLoginExt.isUserLogin(true);
            }

            else {
                mCustomer.setIsLoggedIn(false);
                mCustomer.setIsGuestLoggedIn(false);

                mCallbackLoginExt.isUserLogin(false);
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            // Unlike a malformed reply, a transport failure leaves mCustomer's flags as they were
            // and only reports false.
            mCallbackLoginExt.isUserLogin(false);

            if(MyTimeApplication.isDevMode) {
                final String msg = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackCheckLoginStatus)";
                Log.e(TAG, msg);
            }
        }
    };

    // -------------------------------------------------------------------------------------------------------------
    // logout user
    // -------------------------------------------------------------------------------------------------------------

    private final Callback<JsonElement> mCallbackLogout = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

            final JsonElement logoutJsonElement = response.body();

            // A reply without "data" reports failure and clears nothing, so cookies and
            // credentials stay in place.
            if (logoutJsonElement == null || !logoutJsonElement.isJsonObject() || logoutJsonElement.getAsJsonObject() == null || logoutJsonElement.getAsJsonObject().get("data") == null) {
                mCallbackLogoutExt.logoutFailure();
                return;
            }

            // Any parsed LogoutStatus counts as accepted; apart from its access key, its fields
            // are not checked.
            final LogoutStatus logoutStatus = mMyTimeJsonUtility.deserialize(logoutJsonElement.getAsJsonObject().get("data"), LogoutStatus.class);

            // logout success
            if(logoutStatus != null) {

                // reset cookies
                MyTimeCookieManager.getInstance().resetCookies();
                mCustomer.setIsLoggedIn(false);

                // remove preferences
                removeUserCredentials();
                // Written after removeUserCredentials has deleted ACCESSKEY, so the key the server
                // sent with the logout reply is what remains stored.
                Preferences.saveToPreferences(Preferences.ACCESSKEY, logoutStatus.getAccesskey());

                // The listener is told only by mCallbackCheckLogout; this callback itself never
                // reports logout success.
                UserAction.getInstance().checkLoginStatus(mCallbackCheckLogout);

                // USER_CUSTOMER_ID was just removed, and here it is stored as "0". This runs at
                // once, before the status check answers.
                Preferences.saveToPreferences(Preferences.USER_CUSTOMER_ID, "0");
            }

            // logout not success
            else mCallbackLogoutExt.logoutFailure();

        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            mCallbackLogoutExt.logoutFailure();

            if(MyTimeApplication.isDevMode) {
                final String msg = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackLogout)";
                Log.e(TAG, msg);
            }
        }
    };

    // -------------------------------------------------------------------------------------------------------------
    // change password
    // -------------------------------------------------------------------------------------------------------------

    private final Callback<JsonElement> mCallbackChangePassword = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

            final JsonElement changePasswordJsonElement = response.body();

            // success
            if(changePasswordJsonElement != null &&
               changePasswordJsonElement.toString().contains("\"status\":\"ok\"")) {

                // The reply's data is read as a string array, and only its first element reaches
                // the listener; a null array passes null.
                String[] passwordData = mMyTimeJsonUtility.deserialize(changePasswordJsonElement.getAsJsonObject().get("data"), String[].class);

                // The listener is notified first, and the new password is saved to preferences
                // afterwards. mCustomer's password is not changed here.
                mCallbackChangePasswordExt.changePasswordSuccess(passwordData != null ? passwordData[0] : null);

                // store the new password and clear the temporary copy
                Preferences.saveToPreferences(Preferences.PASSWORD, tmpPw);
                tmpPw = "";
            }

            // more informations...
            else if(changePasswordJsonElement != null && changePasswordJsonElement.isJsonObject() && changePasswordJsonElement.getAsJsonObject() != null && changePasswordJsonElement.getAsJsonObject().get("messages") != null) {

                // Later lists override earlier ones, so new-password-repeat wins over
                // new-password, which wins over old-password. For example, if both the old and the
                // repeat lists hold texts, the repeat text is shown. If all three lists are empty,
                // null is passed.
                String errorMessage = null;
                final MessagesPasswordChange messagesPasswordChange = mMyTimeJsonUtility.deserialize(changePasswordJsonElement.getAsJsonObject().get("messages"), MessagesPasswordChange.class);
                if(messagesPasswordChange != null) {

                    errorMessage = !messagesPasswordChange.getOldPassList().isEmpty()       ? messagesPasswordChange.getOldPassList().get(0).getText()       : errorMessage;
                    errorMessage = !messagesPasswordChange.getNewPassList().isEmpty()       ? messagesPasswordChange.getNewPassList().get(0).getText()       : errorMessage;
                    errorMessage = !messagesPasswordChange.getNewPassRepeatList().isEmpty() ? messagesPasswordChange.getNewPassRepeatList().get(0).getText() : errorMessage;

                    mCallbackChangePasswordExt.changePasswordFailure(errorMessage);

                }

                else mCallbackChangePasswordExt.changePasswordFailure(errorMessage);
            }

            // undefined error
            else mCallbackChangePasswordExt.changePasswordFailure(null);

        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            // On every failure path tmpPw keeps the attempted password until the next
            // changePassword call replaces it.
            mCallbackChangePasswordExt.changePasswordFailure(null);

            if(MyTimeApplication.isDevMode) {
                final String msg = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackChangePassword)";
                Log.e(TAG, msg);
            }
        }
    };

    // -------------------------------------------------------------------------------------------------------------
    // callback to check logout
    // -------------------------------------------------------------------------------------------------------------

    private final Callback<JsonElement> mCallbackCheckLogout = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);

            final JsonElement checkLogoutJsonElement = response.body();

            // A reply without "data" reports failure, although mCallbackLogout has already cleared
            // the cookies and credentials.
            if (checkLogoutJsonElement == null || !checkLogoutJsonElement.isJsonObject() || checkLogoutJsonElement.getAsJsonObject() == null || checkLogoutJsonElement.getAsJsonObject().get("data") == null) {
                mCallbackLogoutExt.logoutFailure();
                return;
            }

            final LoginStatus loginStatus = mMyTimeJsonUtility.deserialize(checkLogoutJsonElement.getAsJsonObject().get("data"), LoginStatus.class);

            if(loginStatus != null) {
                // The access key is saved from any parsed status, as in the login check.
                Preferences.saveToPreferences(Preferences.ACCESSKEY, loginStatus.getAccesskey());
            }

            // check logout success
            if(loginStatus != null && !loginStatus.isAuthenticated()) {
                // Logout counts only if the server now reports not authenticated; a status that is
                // still authenticated reports failure.
                mCustomer.setIsLoggedIn(false);
                mCallbackLogoutExt.logoutSuccess();
            }

            // check logout not success
            else mCallbackLogoutExt.logoutFailure();
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            // If the check cannot be sent or answered, the stored credentials are cleared again
            // and mCustomer is reset before failure is reported.
            removeUserCredentials();
            mCallbackLogoutExt.logoutFailure();

            if(MyTimeApplication.isDevMode) {
                final String msg = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackCheckLogout)";
                Log.e(TAG, msg);
            }
        }
    };

    // -------------------------------------------------------------------------------------------------------------
    // callback to fetch shop features
    // -------------------------------------------------------------------------------------------------------------

    private final Callback<JsonElement> mCallbackShopFeatures = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);

            final JsonElement checkShopFeatureJsonElement = response.body();

            if(checkShopFeatureJsonElement == null || !checkShopFeatureJsonElement.isJsonObject() || checkShopFeatureJsonElement.getAsJsonObject() == null || checkShopFeatureJsonElement.getAsJsonObject().get("data") == null) {
                mCallbackFetchShopFeaturesExt.fetchShopFeaturesFailure();
                return;
            }

            // The parsed features are stored and success is reported even if deserialize returned
            // null; getShopFeatures then gives an empty ShopFeatures.
            final ShopFeatures shopFeatures = mMyTimeJsonUtility.deserialize(checkShopFeatureJsonElement.getAsJsonObject().get("data"), ShopFeatures.class);
            setShopFeatures(shopFeatures);
            mCallbackFetchShopFeaturesExt.fetchShopFeaturesSuccess();

        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            mCallbackFetchShopFeaturesExt.fetchShopFeaturesFailure();

            if(MyTimeApplication.isDevMode) {
                final String msg = t.getMessage() != null ? t.getMessage() : this.getClass().getName() + ": Unbekannter Fehler! (mCallbackShopFeatures)";
                Log.e(TAG, msg);
            }
        }
    };

    // -------------------------------------------------------------------------------------------------------------
    // interfaces for callbacks
    // -------------------------------------------------------------------------------------------------------------

    public interface CallbackLogin {
        /**
         * Shared by two actions: startLogin's flow calls loginSuccess and loginFailure, while
         * checkUserLogin's flow only calls isUserLogin.
         */
        void loginSuccess();
        /**
         * The message is empty after transport or parse failures, and the server's or the app's
         * text otherwise.
         */
        void loginFailure(String message);
        void isUserLogin(boolean loggedIn);
    }

    public interface CallbackChangePassword {
        /**
         * Success carries the first data string or null; failure carries the chosen field message
         * or null.
         */
        void changePasswordSuccess(String msg);
        void changePasswordFailure(String msg);
    }

    public interface CallbackLogout {
        /**
         * Success needs both the logout reply and the following status check to agree.
         */
        void logoutSuccess();
        void logoutFailure();
    }

    public interface CallbackFetchShopFeatures {
        /**
         * Failure covers both a transport error and a reply without "data".
         */
        void fetchShopFeaturesSuccess();
        void fetchShopFeaturesFailure();
    }

    // -------------------------------------------------------------------------------------------------------------
    // start of public actions
    // -------------------------------------------------------------------------------------------------------------

    public void startLogin(final Context context, final String mail, final String password, final CallbackLogin callback) {
        // Null or empty input returns without calling the listener. A mail made only of spaces
        // passes this test and becomes empty below, leaving isValidEMail to reject it.
        if(context == null || mail == null || password == null || callback == null || mail.equals("") || password.equals("")) return;

        // All whitespace is removed, including inside the address: " a b@c " becomes "ab@c".
        String cleanMail = mail.replaceAll("\\s+", "");

        // The listener is stored before validation, so a rejected address is reported to this
        // call's listener.
        mCallbackLoginExt = callback;

        // set user data
        mCustomer.setEmail(cleanMail);
        // The password is put on the customer now so that mCallbackCheckLogin can carry it over to
        // the customer it builds.
        mCustomer.setPassword(password);

        // attention by email empty!
        if(ValidateAndHelp.getInstance().isValidEMail(cleanMail)) {
            // The request is sent with the whitespace-free mail and the password as given.
            UserAction.getInstance().login(cleanMail, password, mCallbackLogin);
        } else {
            // An invalid address fails locally with the app's own message, and no request is sent.
            mCallbackLoginExt.loginFailure(context.getString(R.string.errorMsgLoginIncorrectEmail));
        }
    }

    public void checkUserLogin(Context context, CallbackLogin callback) {
        // A null context still works: loadCustomerCredentials then returns an empty customer.
        if(callback == null) return;

        mCallbackLoginExt = callback;

        // The customer is reloaded from preferences before the check; the check then changes only
        // its login and guest flags.
        mCustomer = loadCustomerCredentials(context);
        UserAction.getInstance().checkLoginStatus(mCallbackCheckLoginStatus);
    }

    public void changePassword(String oldPassword, String newPassword, String newPasswordRepeat, CallbackChangePassword callback) {
        if(callback == null) return;

        mCallbackChangePasswordExt = callback;

        // Kept until a successful reply, when mCallbackChangePassword writes it into preferences
        // and clears it.
        tmpPw = newPassword;

        UserAction.getInstance().changePassword(oldPassword, newPassword, newPasswordRepeat, mCallbackChangePassword);
    }

    public void logout(CallbackLogout callback) {
        mCallbackLogoutExt = callback;

        UserAction.getInstance().logout(mCallbackLogout);
    }

    /**
     * Plain pass-throughs down to sendMessageToCustomerService: the caller's own callback gets the
     * raw reply, with no cookie handling or state change here.
     */
    public void fetchOrders(int offset, Callback<JsonElement> callback) {
        UserAction.getInstance().fetchOrders(offset, callback);
    }

    public void fetchOrdersProducts(String orderId, Callback<JsonElement> callback) {
        UserAction.getInstance().fetchOrdersProducts(orderId, callback);
    }

    public void fetchOrderDetails(String orderId, Callback<JsonElement> callback) {
        UserAction.getInstance().fetchDetailsOrders(orderId, callback);
    }

    public void cancelOrder(String orderId, Callback<JsonElement> callback) {
        UserAction.getInstance().cancelOrder(orderId, callback);
    }

    public void fetchShopFeatures(CallbackFetchShopFeatures callback) {
        if(callback == null) return;

        // The listener must be stored before the request, because mCallbackShopFeatures calls it
        // without a check.
        mCallbackFetchShopFeaturesExt = callback;
        UserAction.getInstance().fetchShopFeatures(mCallbackShopFeatures);
    }

    public void sendMessageToCustomerService(Map<String, String> mapParams, Callback<JsonElement> callback) {
        UserAction.getInstance().sendMessageToCustomerService(mapParams, callback);
    }

    // -------------------------------------------------------------------------------------------------------------
    // create || remove user credentials
    // -------------------------------------------------------------------------------------------------------------

    private synchronized void createUserCredentials(final Customer customer) {
        // A null customer writes nothing.
        if(customer == null) return;

        // save preferences
        Preferences.saveToPreferences(Preferences.USERNAME, customer.getEmail());
        // The password is stored as given, next to the id, names and access key taken from the
        // login data.
        Preferences.saveToPreferences(Preferences.PASSWORD, customer.getPassword());
        Preferences.saveToPreferences(Preferences.USER_CUSTOMER_ID, customer.getId());
        Preferences.saveToPreferences(Preferences.USERFIRSTNAME, customer.getFirstname());
        Preferences.saveToPreferences(Preferences.USERLASTNAME, customer.getLastname());
        Preferences.saveToPreferences(Preferences.ACCESSKEY, customer.getAccesskey());

        // KEY_ACCOUNT is written only for key accounts; for other customers an entry stored
        // earlier is left untouched.
        if(customer.isKeyAccount()) {
            Preferences.saveToPreferences(Preferences.KEY_ACCOUNT, customer.getKeyAccountString());
        }
    }

    /**
     * Clears all seven keys, including KEY_ACCOUNT, then resets mCustomer. Like create and load,
     * it is synchronized on the instance, so the three never interleave.
     */
    private synchronized void removeUserCredentials() {

        // remove preferences
        Preferences.removeFromPreferences(Preferences.USERNAME);
        Preferences.removeFromPreferences(Preferences.PASSWORD);
        Preferences.removeFromPreferences(Preferences.USER_CUSTOMER_ID);
        Preferences.removeFromPreferences(Preferences.USERFIRSTNAME);
        Preferences.removeFromPreferences(Preferences.USERLASTNAME);
        Preferences.removeFromPreferences(Preferences.ACCESSKEY);
        Preferences.removeFromPreferences(Preferences.KEY_ACCOUNT);

        mCustomer = new Customer();
    }

    private synchronized Customer loadCustomerCredentials(Context context) {
        final Customer customer = new Customer();

        // Without a context, preferences are not read at all; apart from this check, the context
        // is not used.
        if(context == null) return customer;

        // preferences
        final String username         = Preferences.readFromPreferences(Preferences.USERNAME, "");
        // Missing keys default to empty strings, so a first start yields a customer whose fields
        // are all empty.
        final String password         = Preferences.readFromPreferences(Preferences.PASSWORD, "");
        final String userCustomerId   = Preferences.readFromPreferences(Preferences.USER_CUSTOMER_ID, "");
        final String userFirstname    = Preferences.readFromPreferences(Preferences.USERFIRSTNAME, "");
        final String userLastname     = Preferences.readFromPreferences(Preferences.USERLASTNAME, "");
        final String userAccessKey    = Preferences.readFromPreferences(Preferences.ACCESSKEY, "");
        // The key account is read as an object and set only when one is stored.
        final KeyAccount customerAcc  = Preferences.readFromPreferences(Preferences.KEY_ACCOUNT);

        customer.setEmail(username);
        customer.setPassword(password);
        customer.setId(userCustomerId);
        customer.setFirstname(userFirstname);
        customer.setLastname(userLastname);
        customer.setAccesskey(userAccessKey);

        if(customerAcc != null) customer.setKeyAccount(customerAcc);

        return customer;
    }

    // -------------------------------------------------------------------------------------------------------------
    // getter and setter
    // -------------------------------------------------------------------------------------------------------------
    public Customer getCustomer() {
        // The fallback customer is not stored, so changes made to it are lost.
        return mCustomer != null ? mCustomer : new Customer();
    }

    public KeyAccount getKeyAccount() {
        // Going through getCustomer keeps this from failing while mCustomer is null.
        return getCustomer().getKeyAccount();
    }

    public boolean isKeyAccount() {
        // Same guard as getKeyAccount.
        return getCustomer().isKeyAccount();
    }

    public void setShopFeatures(ShopFeatures shopFeatures) {
        // Accepts null, which getShopFeatures then covers.
        this.mShopFeatures = shopFeatures;
    }

    public ShopFeatures getShopFeatures() {
        // The fallback is a fresh object on each call and is never stored.
        return mShopFeatures != null ? mShopFeatures : new ShopFeatures();
    }

}
