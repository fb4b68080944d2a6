package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.activity.MainActivity;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;

/**
 * Die Klasse loggt einen User ein, wenn dieser bereits über einen MyTime Account verfügt.
 * Wenn noch kein Account vorhanden ist, kann dieser über diesen Fragment erstellt werden.
 * Eine letzte Möglichkeit ist die mögliche Bestellung für einen Gast über den Button. 
 * Optional kann ein Passwort zurückgesetzt werden.
 */
public class LoginFragment extends Fragment {

    private final String TAG = getClass().getName();
    public static boolean isGuestOrderUse = false;

    private Button btnLogin;
    private LinearLayout linearLayoutSignUp;
    private Button btnPasswordForgotten;
    private Button btnCreateCustomer;
    private Button btnGuestOrder;

    private EditText editTextUsername;
    private EditText editTextPassword;
    private MyTimeProgressBar progressBar;

    private Context context;
    private ICallbackLogin mICallback;

    // - - -   Utility Manager - - - //
    private MyTimeUtility myTimeUtility;

    // - - -  Fragment Manager - - - //
    private MyTimeFragmentManager myTimeFragmentManager;

    // - - -  Toolbar Manager - - - //
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar; //Interface

    // - - -  LISTENING TO NAVIGATION EVENTS (INTERFACES) - - - //
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            //define context for Callbacks to Activity
            this.context = context;

            try {
                //Callback events to Activity for the Toolbar Manager
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
                //Callback events to Activity for the login
                mICallback = (ICallbackLogin) activity;
            } catch (ClassCastException castException) {
                throw new ClassCastException(activity + " must implement " +
                        "MyTimeToolbarManager.ICallbackToolbar and LoginFragment.ICallbackLogin!");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linearLayoutSignUp = view.findViewById(R.id.ll_signup);
        editTextUsername = view.findViewById(R.id.editText_email);
        editTextPassword = view.findViewById(R.id.editText_password);
        btnLogin = view.findViewById(R.id.button_login);
        btnPasswordForgotten = view.findViewById(R.id.button_password_forgotten);
        btnCreateCustomer = view.findViewById(R.id.button_create_customer);
        btnGuestOrder = view.findViewById(R.id.button_guest_order);
        progressBar = view.findViewById(R.id.progressBar);

        editTextPassword.setTypeface(Typeface.DEFAULT);
        editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        showProgressBar(false);

        if (BasketManager.getInstance().isBasketEmpty()) {
            btnGuestOrder.setVisibility(View.GONE);
        } else {
            btnGuestOrder.setVisibility(View.VISIBLE);
        }

        //Onklick-Event für Login
        btnLogin.setOnClickListener(v -> {

            //Löse den Onfocus-Event des EditText, damit können keine Eingaben mehr gemacht werden
            //Keyboard wird verkleinert und es kann gescrollt werden
            myTimeUtility.closeKeyboard(context);

            //Anmeldung ohne Inhalt verhindern (abfangen)
            if (editTextUsername.getText() == null || editTextPassword.getText() == null) {
                return;
            }

            if (editTextUsername.getText().length() > 0 && editTextPassword.getText().length() > 0) {
                //Progressbar anzeigen
                showProgressBar(true);

                final String userName = editTextUsername.getText().toString();
                final String userPassword = editTextPassword.getText().toString();

                UserLoginManager.getInstance().startLogin(context, userName, userPassword, mCallbackLogin);
            } else {
                //Anzeigen einer MessageBox für die Eingabe von Username und Passwort
                new MaterialDialog.Builder(context).typeface((Typeface) null, (Typeface) null).content(R.string.errorMsgLoginEmptyFields)
                        .positiveText(R.string.button_ok)
                        .show();
            }
        });

        //Onklick-Event - Registrieren Sie sich bei MyTime
        btnCreateCustomer.setOnClickListener(v -> {

            //Löse den Onfocus-Event des EditText, damit können keine Eingaben mehr gemacht werden
            //Keyboard wird verkleinert und es kann gescrollt werden
            myTimeUtility.closeKeyboard(context);

            //Change Toolbar Headline
            mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_signup, true);

            //Öffne ein neues Fragment für die Registrierung für einen Usernamen bei myTime
            myTimeFragmentManager.openFragment(getActivity(), new CreateCustomerFragment(), true);
        });

        //Onklick-Event - Gastbestellung(ohne Anmeldung)
        btnGuestOrder.setOnClickListener(v -> {
            //Löse den Onfocus-Event des EditText, damit können keine Eingaben mehr gemacht werden
            //Keyboard wird verkleinert und es kann gescrollt werden
            myTimeUtility.closeKeyboard(context);

            //save screen in Analytics
            Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENCheckoutGuestOrder);

            //Open the guest order web view as a dialog fragment
            CustomWebViewFragment customWebViewFragment = CustomWebViewFragment.newInstance(UrlManager.URL_CHECKOUT_GUEST_ORDER);
            myTimeFragmentManager.openDialogFragment(getActivity(), customWebViewFragment, this);

            //Mark that the guest order is in use
            isGuestOrderUse = true;
        });

        // Passwort vergessen - Aufhebung des Passworts
        btnPasswordForgotten.setOnClickListener(v -> {

            //Löse den Onfocus-Event des EditText, damit können keine Eingaben mehr gemacht werden
            //Keyboard wird verkleinert und es kann gescrollt werden
            myTimeUtility.closeKeyboard(context);

            //Change Toolbar Headline
            mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_password_forgotten, true);

            //Define a fragment through existence of an link
            CustomWebViewFragment customWebViewFragment = CustomWebViewFragment.newInstance(UrlManager.URL_PASSWORD_FORGOTTEN);
            myTimeFragmentManager.openFragment(getActivity(), customWebViewFragment, true);
        });
    }

    private void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        linearLayoutSignUp.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myTimeUtility = new MyTimeUtility();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Analytics - tracking the screen
        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENLogin, MyTimeApplication.ORDERLogin);

        //Initialize the fragment manager
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        //open or close the info banner if allowed
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * Callback for the Login-Process (e.g. UserLoginManager)
     */
    private final UserLoginManager.CallbackLogin mCallbackLogin = new UserLoginManager.CallbackLogin() {

        @Override
        public void loginSuccess() {

            //Wechsel zum Inhalt je nach Ausgangslage
            if (MainActivity.isLoginFragmentOpenedFromAppShortcutOrder) {
                //Setze internes Flag zurück
                MainActivity.isLoginFragmentOpenedFromAppShortcutOrder = false;

                //Aufruf des Fragments
                mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_oders, false);
                myTimeFragmentManager.openFragment(getActivity(), new OrdersFragment(), false);

            } else if (MainActivity.isLoginFragmentOpenedFromAppShortcutLoyaltyPoints) {

                // Fügt ein Fragment als Custom WebView hinzu
                myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(UrlManager.URL_LOYALTY_POINTS), false);
                mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_loyalty_points, false);

            } else {
                if (!MainActivity.isLoginFragmentOpenedFromBasket) {
                    //Change Toolbar Headline
                    mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_shop, false);

                    //Öffne ein neues Fragment für den Katalog
                    myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance("210000000", 0), false);
                }
            }

            //Callback - Informiere Main Activity
            mICallback.loginSuccessful(true);

            //Analytics - Erstelle Event
            Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTLogin, "");

            //Progressbar ausschalten
            showProgressBar(false);
        }

        @Override
        public void loginFailure(final String errorMsgFromServer) {

            if (!(isVisible() && myTimeUtility.isContextValid(context))) {
                return;
            }

            //Anzeigetext für Fehlschlag
            String errorMsgToShow = errorMsgFromServer.isEmpty() ? getString(R.string.errorMsgAuth) : errorMsgFromServer;

            new MaterialDialog.Builder(context).typeface((Typeface) null, (Typeface) null).content(errorMsgToShow)
                    .positiveText(R.string.button_ok).show();

            //Progressbar ausschalten
            showProgressBar(false);
        }

        @Override
        public void isUserLogin(boolean login) {
            // do nothing
        }
    };

    /**
     *  Implemented by the hosting Activity to receive login events.
     */
    public interface ICallbackLogin {
        /**
         * Check if there is an active user
         */
        void checkUserLogin();

        /**
         * Called after a successful login
         * @param successful login result
         */
        void loginSuccessful(boolean successful);

        /**
         * Called on logout
         */
        void logout();
    }
}
