/*
 * Runs a full-screen dialog where the user builds a list of search words, by voice or by typing,
 * and picks one product per word before putting them all into the basket. Spoken text goes to a
 * phrase-interpretation request, whose callback splits it into lowercase search words. Each new
 * word becomes a row in a shared item list, and then one product search is sent per word, spaced
 * 250 ms apart. Each product response fills the row whose search word matches. The basket button
 * sends every row's selected product to the basket, reloads the basket, closes the dialog and asks
 * the host activity to open the basket screen. Rows of type 0 hold a search word, and the single
 * row of type 1 is the input field, which is always moved to the end of the list.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.CatalogAction;
import de.dordefen.activity.MainActivity;
import de.dordefen.adapter.MultiProductSearchAdapter;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.MyTimeUtility.ButtonType;
import de.dordefen.helper.MyTimeUtility.ICallbackActivity;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.MultiProductSearch;
import de.dordefen.model.MultiProductSearchItem;
import de.dordefen.model.Phrase;
import de.dordefen.model.RecognizedSearchTerm;
import de.dordefen.model.SearchTerm;
import de.dordefen.model.product.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's callback interface, so the adapter reports row removal, product
 * selection, new words and edited words back here, and this class changes the shared list.
 */
public class MultiProductSearchFragment extends DialogFragment
        implements MultiProductSearchAdapter.IMultiProductSearchAdapter {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = this.getClass().getName();
    private Activity activity;
    private Context context;
    private Fragment mFragment;
    private ConstraintLayout clHeader;
    private LinearLayout llBody;
    private RelativeLayout rlFooter;
    private TextView tvCloseDialog;
    private TextView tvEmptyList;
    private LinearLayout llEmptyList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiProductSearchAdapter mMultiProductSearchAdapter;
    /**
     * Backing list shared with the adapter. Rows of type 0 carry a MultiProductSearch, and rows of
     * type 1 are the input row. Every change is followed by notifyDataSetChanged so the adapter
     * stays in step.
     */
    private final List<MultiProductSearchItem> mMultiProductSearchItemTypeList = new ArrayList<>();
    private Button btnBasket;
    private ImageButton iBtnMic;
    private Button btnPlus;
    private ImageButton iBtnTrashAll;
    private ICallbackActivity mICallbackActivity;
    private MyTimeFragmentManager myTimeFragmentManager;
    private MyTimeUtility myTimeUtility;
    private MyTimeJsonUtility myTimeJsonUtility;
    private MyTimeProgressBar progressBar;
    /**
     * Row index of the last row whose selection list was opened, or -1 before any was opened. The
     * selection callback reads it when it fires, not when the list is opened.
     */
    private int selectedProduct = -1;
    /**
     * Return codes of startRecognizer.
     */
    private final int ERROR_NO = 1;
    private final int ERROR_INTERNET_NOT_AVAILABLE = 2;
    /**
     * Elapsed-realtime value taken when the recognizer was launched, used to compute how long
     * speech input took.
     */
    private long startSpeech = 0;
    /**
     * Set to false once no speech recognizer could be resolved. The trash button then restores the
     * empty-list hint text that explains this.
     */
    private boolean isSearchModulAvailable = true;
    // for hide and show the shadow of the buttons
    private static final float SHADOW_INVISIBLE = 0.0f;
    /**
     * Static and set from a dimension resource in onViewCreated, so it holds the elevation in
     * pixels only after a view has been created.
     */
    private static float shadow_visible;
    /**
     * Alpha values for disabled and enabled icon buttons.
     */
    private static final float ICON_TRANSPARENT = 0.25f;
    private static final float ICON_OPAQUE = 1.0f;

    /**
     * Receives the server's reading of the spoken phrases and turns it into search words. Any
     * response that lacks a "data" object yields no words, and the list is then left unchanged.
     */
    private final Callback<JsonElement> getInterpretSearchPhraseCallback = new Callback<JsonElement>() {

        @Override
        public void onResponse(@NonNull Call<JsonElement> call,
                               @NonNull Response<JsonElement> response) {
            // Collects the recognized words, lowercased with the German locale so that matching
            // against existing rows is not affected by case from the server.
            ArrayList<String> arraylistPhraseForProductCall = new ArrayList<>();
            JsonElement jsonResponse = response.body();
            RecognizedSearchTerm recognizedSearchTerm;
            List<SearchTerm> searchTermList;

            // The string check for "data" comes before the object access. If "data" is absent,
            // get("data") returns null, and isJsonObject would then throw.
            if (jsonResponse != null
                    && jsonResponse.toString().contains("data")
                    && jsonResponse.getAsJsonObject().get("data").isJsonObject()
                    && jsonResponse.getAsJsonObject().get("data").getAsJsonObject() != null
                    && myTimeJsonUtility != null
            ) {
                JsonElement recognizedSearchTermJsonObject = jsonResponse.getAsJsonObject().get("data");
                recognizedSearchTerm = myTimeJsonUtility.deserialize(
                        recognizedSearchTermJsonObject, RecognizedSearchTerm.class);

                // A null result is treated as an empty recognition instead of aborting.
                if (recognizedSearchTerm == null) {
                    recognizedSearchTerm = new RecognizedSearchTerm();
                }
                if (recognizedSearchTerm.getSearchTerms() == null) {
                    searchTermList = new ArrayList<>();
                } else {
                    searchTermList = recognizedSearchTerm.getSearchTerms();
                }
                for (SearchTerm searchTerm : searchTermList) {
                    arraylistPhraseForProductCall.add(
                            searchTerm.getSearchTerm().toLowerCase(Locale.GERMAN));
                }
            }
            // Drops words already present as type-0 rows. For example, with rows "bier" and "brot"
            // and new words ["brot", "wurst"], only ["wurst"] is left.
            arraylistPhraseForProductCall = removeDuplicateSearchWords(arraylistPhraseForProductCall);
            showProgressBar(false);
            // Rows are added first, then the input row is moved behind them, and only then are the
            // searches sent. The product callbacks can then find the rows by search word.
            if (arraylistPhraseForProductCall.size() > 0) {
                setSearchWordsToList(arraylistPhraseForProductCall);
                updateAndAddEditText();
                getProductsFromServer(arraylistPhraseForProductCall);
            }
        }

        // A network failure hides the spinner and shows a generic error. Details are logged only
        // in dev mode.
        @Override
        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            showProgressBar(false);
            new MaterialDialog.Builder(context)
                    .typeface((Typeface) null, (Typeface) null)
                    .content(context.getString(R.string.errorMsgUnknownError))
                    .positiveText(context.getString(R.string.button_close))
                    .show();
            if (MyTimeApplication.isDevMode) {
                String message = t.getMessage() != null ? t.getMessage() :
                        getClass().getName() + ": Unbekannter Fehler! (getInterpretSearchPhraseCallback)";
                Log.e(TAG, message);
            }
        }
    };

    public MultiProductSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the activity both as a context and as the callback interface. A host that does not
     * implement ICallbackActivity fails here with a descriptive ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
            this.context = context;

            //Cast the context to an interface for communication between fragment and activity
            try {
                mICallbackActivity = (ICallbackActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeUtility.ICallbackActivity");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_product_search, container, false);
    }

    /**
     * Creates the helpers, binds the views, attaches the adapter to the shared list and sets the
     * starting state: trash and basket disabled, empty-list hint shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
        myTimeUtility = new MyTimeUtility();
        myTimeJsonUtility = new MyTimeJsonUtility();
        mFragment = this;
        // Must run before setEnabledButtonTrash below, which reads shadow_visible as the enabled
        // elevation.
        shadow_visible = view.getContext().getResources().getDimension(R.dimen.shadow_depth);

        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        myTimeUtility.addItemDividerDecoration(recyclerView);

        //get layout
        clHeader = view.findViewById(R.id.header);
        llBody = view.findViewById(R.id.body);
        rlFooter = view.findViewById(R.id.footer);
        tvCloseDialog = view.findViewById(R.id.tv_close_dialog);
        tvEmptyList = view.findViewById(R.id.tv_empty_list);
        llEmptyList = view.findViewById(R.id.ll_empty_list);
        btnBasket = view.findViewById(R.id.button_basket);
        iBtnMic = view.findViewById(R.id.ibtn_mic);
        btnPlus = view.findViewById(R.id.btn_plus);
        iBtnTrashAll = view.findViewById(R.id.ibtn_trash_all);
        progressBar = view.findViewById(R.id.progress_bar);

        // get normal button design for round button
        myTimeUtility.fixButtonShape(iBtnMic, ButtonType.BUTTON_NORMAL, true);

        mMultiProductSearchAdapter = new MultiProductSearchAdapter(
                this, mMultiProductSearchItemTypeList);
        recyclerView.setAdapter(mMultiProductSearchAdapter);
        // disable the trash can icon
        setEnabledButtonTrash(false);

        // On this platform the mic button is disabled and faded, because voice input is not
        // offered.
        if (myTimeUtility.getOperatingSystem().equals("kindle")) {
            iBtnMic.setEnabled(false);
            iBtnMic.setAlpha(ICON_TRANSPARENT);
            myTimeUtility.fixButtonShape(iBtnMic, ButtonType.BUTTON_NORMAL, false);
        }
        // Listeners are attached only after all views are found, because the lambdas use the
        // fields directly.
        createListener();
        // disable the basket button
        setEnabledButtonBasket(false);
        setVisibleProductListe(false);
    }

    /**
     * Supplies a borderless, untitled, white dialog that fills the screen. The placeholder root is
     * replaced by DialogFragment with the view returned from onCreateView.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(context);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(param);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen(context, MyTimeApplication.SCREENMultiProductSearch);
    }

    /**
     * Resets the basket-tab click flag in MainActivity. If the basket fragment is showing behind
     * the dialog, it asks the activity to refresh it so that added products appear.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // is the user in the basket tab?
        boolean isUserInBasketTab = myTimeFragmentManager.isFragmentVisible(getActivity(), "BasketFragment");
        MainActivity.isBasketTabButtonClicked = false;
        if (isUserInBasketTab) {
            // update the new basket fragment
            mICallbackActivity.updateActiveFragment();
        }
    }

    /**
     * Wires the close, basket, mic, plus and trash buttons. Each one that leaves text entry first
     * turns off the adapter's permanent-keyboard mode and closes the keyboard.
     */
    private void createListener() {
        tvCloseDialog.setOnClickListener(v -> {
            if (getDialog() != null) {
                mMultiProductSearchAdapter.openKeyboardPermanent(false);
                mMultiProductSearchAdapter.closeKeyboard(v);
                getDialog().dismiss();
            }
        });
        // Takes the selected product of every row in list order and adds them to the basket in one
        // call. The spinner stays up until the chain in callbackAddManyProducts and
        // callbackFetchBasket ends.
        btnBasket.setOnClickListener(v -> {
            ArrayList<Product> productList = new ArrayList<>();
            mMultiProductSearchAdapter.openKeyboardPermanent(false);
            mMultiProductSearchAdapter.closeKeyboard(v);
            showProgressBar(true);
            for (MultiProductSearchItem msi : mMultiProductSearchItemTypeList) {
                Product product = msi.getMultiProductSearch().getSelectedProduct();
                productList.add(product);
            }
            BasketManager.getInstance().addManyProducts(productList, callbackAddManyProducts);
            Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTPutIntoBasketFromMultiProductSearch, "");
        });
        // startRecognizer returns at once after launching. The result is handled later by
        // mRecognizerLauncher.
        iBtnMic.setOnClickListener(v -> {
            startRecognizer();
            mMultiProductSearchAdapter.closeKeyboard(v);
            mMultiProductSearchAdapter.disappearEditText();
            mMultiProductSearchAdapter.openKeyboardPermanent(false);
            Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTVoiceControlMultiProductSearch, "");
        });
        btnPlus.setOnClickListener(v -> {
            updateAndAddEditText();
            mMultiProductSearchAdapter.openKeyboard();
            Analytics.getInstance().trackEvent(context, MyTimeApplication.EVENTAddProductSearchMultiProductSearch, "");
        });
        // Clearing needs confirmation in a dialog. The hint text is restored here so the empty
        // view again explains that voice search is missing.
        iBtnTrashAll.setOnClickListener(v -> {
            mMultiProductSearchAdapter.closeKeyboard(v);
            mMultiProductSearchAdapter.disappearEditText();
            mMultiProductSearchAdapter.openKeyboardPermanent(false);
            clearAllProducts();
            if (!isSearchModulAvailable) {
                tvEmptyList.setText(context.getString(R.string.empty_text_product_search));
            }
        });
    }

    /**
     * removing the product from list
     *
     * @param position int position
     */
    @Override
    public void onRemoveProduct(int position) {
        // Removes the row at the given adapter position and refreshes the whole list.
        mMultiProductSearchItemTypeList.remove(position);
        mMultiProductSearchAdapter.notifyDataSetChanged();
        // if no product is left, disable trash can and basket button
        if (mMultiProductSearchItemTypeList.size() < 2) {
            setEnabledButtonBasket(false);
            setEnabledButtonTrash(false);
        }
    }

    /**
     * Removes only the first row whose search word equals the given word exactly. Null or empty
     * words are ignored.
     */
    public synchronized void removeProduct(String searchWord) {
        if (searchWord == null || searchWord.equals("")) {
            return;
        }
        for (int i = 0; i < mMultiProductSearchItemTypeList.size(); i++) {
            if (mMultiProductSearchItemTypeList.get(i).getMultiProductSearch().getSearchWord().equals(searchWord)) {
                onRemoveProduct(i);
                break;
            }
        }
    }

    /**
     * @param position position
     */
    @Override
    public void onOpenSelectList(int position) {
        // Remembers the row so the selection callback can write the chosen SKU back to it after
        // the selection dialog closes.
        MultiProductSearch mMultiProductSearch = mMultiProductSearchItemTypeList.get(position).getMultiProductSearch();
        selectedProduct = position;
        // The chosen product's SKU becomes the row's selected product. The adapter then redraws it
        // and leaves permanent-keyboard mode.
        SelectListFragment mSelectListFragment = new SelectListFragment().newInstance(mMultiProductSearch, product -> {
            mMultiProductSearchItemTypeList.get(selectedProduct).getMultiProductSearch().setSelectedProductSku(product.getSku());
            mMultiProductSearchAdapter.notifyDataSetChanged();
            mMultiProductSearchAdapter.openKeyboardPermanent(false);
        });
        myTimeFragmentManager.openDialogFragment(getActivity(), mSelectListFragment, mFragment);
    }

    /**
     * Adds a typed word as a new row unless it is empty or already listed. The comparison is exact
     * and case-sensitive, so "Bier" and "bier" count as different words.
     */
    @Override
    public void onAddNewProduct(String searchWord) {
        if (searchWord == null || searchWord.equals("") || isSearchWordInList(searchWord)) {
            return;
        }
        ArrayList<String> mList = new ArrayList<>();
        mList.add(searchWord);
        mList = removeDuplicateSearchWords(mList);
        if (mList.size() > 0) {
            setSearchWordsToList(mList);
            updateAndAddEditText();
            getProductsFromServer(mList);
        }
        // Scrolls to the last row, which is the input row, and keeps the keyboard open so the user
        // can type the next word straight away.
        recyclerView.scrollToPosition(mMultiProductSearchItemTypeList.size() - 1);
        mMultiProductSearchAdapter.openKeyboardPermanent(true);
    }

    /**
     * Renames the row at the position and searches again for the new word. The product callback
     * finds the row by its new name.
     */
    @Override
    public void onChangeProduct(String searchWord, int position) {
        if (searchWord == null || searchWord.equals("") || isSearchWordInList(searchWord)) {
            return;
        }
        mMultiProductSearchItemTypeList.get(position).getMultiProductSearch().setSearchWord(searchWord);
        ArrayList<String> mList = new ArrayList<>();
        mList.add(searchWord);
        if (mList.size() > 0) {
            getProductsFromServer(mList);
        }
    }

    /**
     * Only the sample
     */
    private void getFakeInterpretSearchPhrase() {
        // Sends a fixed sequence of four growing German phrases with rising timestamps through the
        // same interpretation path that speech input uses.
        showProgressBar(true);
        ArrayList<Phrase> phraseFlowList = new ArrayList<>();
        Phrase phraseFlow1 = new Phrase();
        Phrase phraseFlow2 = new Phrase();
        Phrase phraseFlow3 = new Phrase();
        Phrase phraseFlow4 = new Phrase();
        phraseFlow1.setPhrase("Ich hätte gerne Bier");
        phraseFlow1.setTimeSinceStartInMs(2000);
        phraseFlowList.add(phraseFlow1);
        phraseFlow2.setPhrase("Ich hätte gerne Bier dann noch Brot");
        phraseFlow2.setTimeSinceStartInMs(2200);
        phraseFlowList.add(phraseFlow2);
        phraseFlow3.setPhrase("Ich hätte gerne Bier dann noch Brot und Butter");
        phraseFlow3.setTimeSinceStartInMs(2400);
        phraseFlowList.add(phraseFlow3);
        phraseFlow4.setPhrase("Ich hätte gerne Bier dann noch Brot und Butter dann Pilsener und Wurst");
        phraseFlow4.setTimeSinceStartInMs(2600);
        phraseFlowList.add(phraseFlow4);
        JsonElement jsonElementPhraseFlow = myTimeJsonUtility.serialize(phraseFlowList);
        String phraseFlowArray = (jsonElementPhraseFlow != null) ? jsonElementPhraseFlow.toString() : "";
        HashMap<String, String> params = new HashMap<>();
        params.put("phrases", phraseFlowArray);
        CatalogAction.getInstance().fetchInterpretSearchPhrase(params, getInterpretSearchPhraseCallback);
        setVisibleProductListe(true);
    }

    /**
     * Enabled means white text on the "motivate" tint, and disabled means disabled colors. The
     * null guard skips calls made before the views and helpers exist.
     */
    private synchronized void setEnabledButtonBasket(boolean value) {
        if (btnBasket == null || myTimeUtility == null) {
            return;
        }
        int color;
        if (value) {
            color = ContextCompat.getColor(context, R.color.colorWhite);
            btnBasket.setBackgroundTintList(AppCompatResources.getColorStateList(context, R.color.colorButtonMotivate));
        } else {
            color = ContextCompat.getColor(context, R.color.colorTextDisabled);
            btnBasket.setBackgroundTintList(AppCompatResources.getColorStateList(context, R.color.colorButtonDisabled));
        }
        btnBasket.setEnabled(value);
        btnBasket.setTextColor(color);
    }

    /**
     * While busy, the spinner replaces header, body and footer entirely, so no button can be
     * pressed during a request.
     */
    private synchronized void showProgressBar(boolean boolValue) {
        if (clHeader == null || llBody == null || rlFooter == null || progressBar == null) {
            return;
        }
        clHeader.setVisibility(!boolValue ? View.VISIBLE : View.GONE);
        llBody.setVisibility(!boolValue ? View.VISIBLE : View.GONE);
        rlFooter.setVisibility(!boolValue ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(!boolValue ? View.GONE : View.VISIBLE);
    }

    /**
     * set visibility on product liste
     *
     * @param boolValue boolean true = if product are in list
     */
    private void setVisibleProductListe(boolean boolValue) {
        // The body and the empty-list view are mutually exclusive: exactly one of them is visible.
        if (llBody != null && llEmptyList != null) {
            llBody.setVisibility(boolValue ? View.VISIBLE : View.GONE);
            llEmptyList.setVisibility(boolValue ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * set the Trash Button enabled or disabled
     *
     * @param isVisible boolean
     */
    private synchronized void setEnabledButtonTrash(boolean isVisible) {
        // Guard for calls made before onViewCreated bound the button.
        if (null == iBtnTrashAll) {
            return;
        }
        iBtnTrashAll.setEnabled(isVisible);
        // Enabled gives full alpha and the stored shadow depth, and disabled gives 0.25 alpha and
        // no shadow.
        iBtnTrashAll.setAlpha(isVisible ? ICON_OPAQUE : ICON_TRANSPARENT);
        iBtnTrashAll.setElevation(isVisible ? shadow_visible : SHADOW_INVISIBLE);
        myTimeUtility.fixButtonShape(iBtnTrashAll, ButtonType.BUTTON_NORMAL, isVisible);
    }

    /**
     * before add a new EditText the mMultiProductSearchItemTypeList update. this means all EditText
     * are going to the end of the list
     */
    private synchronized void updateAndAddEditText() {
        // Counts input rows (type 1) to decide whether any must be moved.
        int editTextCount = 0;
        for (MultiProductSearchItem msi : mMultiProductSearchItemTypeList) {
            if (msi.getMultiProductSearchItemType() == 1) {
                editTextCount++;
            }
        }
        // if there is no edit text in the list just add it
        if (editTextCount == 0) {
            MultiProductSearchItem multiProductSearchItem = new MultiProductSearchItem();
            multiProductSearchItem.setMultiProductSearchItemType(1);
            mMultiProductSearchItemTypeList.add(multiProductSearchItem);
        } else {
            // Removes every input row and appends one new row, so exactly one input row ends up
            // last. For example, [bier, input, brot] becomes [bier, brot, input].
            List<MultiProductSearchItem> edittextList = new ArrayList<>();
            for (MultiProductSearchItem msi : mMultiProductSearchItemTypeList) {
                if (msi.getMultiProductSearchItemType() == 1) {
                    edittextList.add(msi);
                }
            }
            mMultiProductSearchItemTypeList.removeAll(edittextList);
            MultiProductSearchItem multiProductSearchItem = new MultiProductSearchItem();
            multiProductSearchItem.setMultiProductSearchItemType(1);
            mMultiProductSearchItemTypeList.add(multiProductSearchItem);
        }
        if (recyclerView != null && mMultiProductSearchAdapter != null) {
            mMultiProductSearchAdapter.notifyDataSetChanged();
        }
        // Adding an input row always makes the list body visible, even when no search word exists
        // yet.
        setVisibleProductListe(true);
    }

    /**
     * clear all Products out of the list mMultiProductSearchItemTypeList.clear()
     * and set Product liste visible = false
     */
    private void clearAllProducts() {
        // Asks for confirmation before deleting. On delete, the whole list is cleared, including
        // the input row, and the empty state and disabled buttons are restored.
        new MaterialDialog.Builder(context)
                .typeface((Typeface) null, (Typeface) null)
                .content(context.getString(R.string.dialogTextProductListRemove))
                .positiveText(context.getString(R.string.button_delete))
                .negativeText(context.getString(R.string.button_cancel))
                .onPositive((dialog, which) -> {
                    mMultiProductSearchItemTypeList.clear();
                    mMultiProductSearchAdapter.notifyDataSetChanged();
                    setVisibleProductListe(false);
                    setEnabledButtonTrash(false);
                    setEnabledButtonBasket(false);
                })
                .show();
    }

    /**
     * Exact, case-sensitive comparison against the search word of every row. Null or empty input
     * counts as not present.
     */
    private boolean isSearchWordInList(String searchWord) {
        if (searchWord == null || searchWord.equals("")) {
            return false;
        }
        for (MultiProductSearchItem msi : mMultiProductSearchItemTypeList) {
            if (msi.getMultiProductSearch().getSearchWord().equals(searchWord)) {
                return true;
            }
        }
        return false;
    }

    /**
     * open a dialog to switch to the application settings
     */
    private void openDialogMissingPermission() {
        // Offers to open this app's system settings page so the user can grant microphone access.
        // The new-task flag starts the settings screen in its own task.
        new MaterialDialog.Builder(context)
                .typeface((Typeface) null, (Typeface) null)
                .content(getString(R.string.errorMsgMicrophoneDisabled))
                .positiveText(getString(R.string.button_settings))
                .negativeText(getString(R.string.button_cancel))
                .onPositive((dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .show();
    }

    /**
     * starts the speech Intent
     */
    private int startRecognizer() {
        // Without internet no recognizer is launched, and the mic click then has no visible
        // effect.
        if (!myTimeUtility.isInternetAvailable(activity)) {
            return ERROR_INTERNET_NOT_AVAILABLE;
        }
        try {
            Intent speechintent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechintent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The device locale is used both as the recognition language and as the preferred
            // language.
            speechintent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            // Specify how to weigh languages when only some of them are available
            speechintent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault());
            speechintent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 100);
            // Give an option to continue listening for the extra period
            speechintent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 10000);
            speechintent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000);
            speechintent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 10000);
            final PackageManager pm = context.getPackageManager();
            // Resolves the intent first. If no recognizer is found, an ActivityNotFoundException
            // is thrown so this case and a failed launch end in the same handler.
            final List<ResolveInfo> activities = pm.queryIntentActivities(speechintent, 0);
            if (activities.size() >= 1) {
                mRecognizerLauncher.launch(speechintent);
                // The timestamp is taken right after launch. The result handler subtracts it to
                // get the speech duration.
                startSpeech = SystemClock.elapsedRealtime();
            } else {
                throw new ActivityNotFoundException();
            }
        } catch (ActivityNotFoundException anf) {
            // no speech recognition available
            isSearchModulAvailable = false;
            llEmptyList.setVisibility(View.VISIBLE);
            tvEmptyList.setText(context.getString(R.string.empty_text_product_search));
            showErrorMissingVoiceModul();
        }
        return ERROR_NO;
    }

    /**
     * ask user to install voice to text modul
     */
    private void showErrorMissingVoiceModul() {
        // Offers a link that opens the URL from UrlManager for installing a speech module. The mic
        // button is then disabled the same way as on the kindle platform.
        new MaterialDialog.Builder(context)
                .typeface((Typeface) null, (Typeface) null)
                .content(context.getString(R.string.errorMsgNotVoiceModul))
                .positiveText(context.getString(R.string.button_install))
                .negativeText(context.getString(R.string.button_cancel))
                .onPositive((dialog, which) -> {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.URL_GOOGLE_SEARCHBOX));
                    startActivity(goToMarket);
                })
                .show();
        iBtnMic.setEnabled(false);
        iBtnMic.setAlpha(ICON_TRANSPARENT);
        myTimeUtility.fixButtonShape(iBtnMic, ButtonType.BUTTON_NORMAL, false);
    }

    /**
     * Appends one type-0 row per word, each with an empty product list. Rows therefore appear at
     * once and are filled when the product responses arrive.
     */
    private void setSearchWordsToList(ArrayList<String> searchWordsList) {
        for (String searchWord : searchWordsList) {
            MultiProductSearch mMultiProductSearch = new MultiProductSearch();
            mMultiProductSearch.setSearchWord(searchWord);
            mMultiProductSearch.setProduct(new ArrayList<>());
            MultiProductSearchItem mMultiProductSearchItemType = new MultiProductSearchItem();
            mMultiProductSearchItemType.setMultiProductSearch(mMultiProductSearch);
            mMultiProductSearchItemType.setMultiProductSearchItemType(0);
            mMultiProductSearchItemTypeList.add(mMultiProductSearchItemType);
        }
        mMultiProductSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Renames only the first row whose search word matches oldSearchWord.
     */
    private synchronized void changeSearchWordInProductList(String oldSearchWord, String newSearchWord) {
        for (MultiProductSearchItem multiProductSearchItemType : mMultiProductSearchItemTypeList) {
            if (multiProductSearchItemType.getMultiProductSearch().getSearchWord().equals(oldSearchWord)) {
                multiProductSearchItemType.getMultiProductSearch().setSearchWord(newSearchWord);
                break;
            }
        }
        mMultiProductSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Fills every row whose search word matches and preselects the first product as the best hit.
     * The array must be non-empty; the caller routes empty results away from this method.
     */
    private synchronized void setProductToProductListe(Product[] productv_array, String searchWord) {
        if (productv_array == null || searchWord == null) {
            return;
        }
        List<Product> pa = new ArrayList<>();
        Collections.addAll(pa, productv_array);
        for (MultiProductSearchItem multiProductSearchItemType : mMultiProductSearchItemTypeList) {
            if (multiProductSearchItemType.getMultiProductSearch().getSearchWord().equals(searchWord)) {
                multiProductSearchItemType.getMultiProductSearch().setSelectedProductSku(pa.get(0).getSku());
                multiProductSearchItemType.getMultiProductSearch().setProduct(pa);
            }
        }
        mMultiProductSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one product search per word, in list order. Each request gets its own prebuilt
     * callback that carries its word.
     */
    private synchronized void getProductsFromServer(ArrayList<String> phrasesToProductCallList) {
        // One-element array so the anonymous timer can change the counter.
        final int[] counter = {0};
        final int arraylistSize = phrasesToProductCallList.size();
        final ArrayList<AnonymousProductCallback> callbackArrayList = new ArrayList<>();
        for (String searchWord : phrasesToProductCallList) {
            AnonymousProductCallback myAnonymousProductCallback = new AnonymousProductCallback();
            myAnonymousProductCallback.setSearchWord(searchWord);
            callbackArrayList.add(myAnonymousProductCallback);
        }

        // one search request every 250 ms until all search words are requested
        CountDownTimer productNameCountDownTimer = new CountDownTimer(250, 250) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (counter[0] < arraylistSize) {
                    String searchQueryKeyword = phrasesToProductCallList.get(counter[0]);
                    Map<String, String> queryParams = new HashMap<>();
                    HashMap<String, ArrayList<String>> filterArray = new HashMap<>();
                    queryParams.put("sortMethod", "besthit");
                    queryParams.put("search_query_keyword", searchQueryKeyword);
                    // Asks for the best-hit ordering of the keyword, with "nextPage" set to 25.
                    queryParams.put("nextPage", "25");

                    CatalogAction.getInstance().searchProductName(queryParams, filterArray, callbackArrayList.get(counter[0]));
                    counter[0]++;
                    start();
                }
            }
        };
        productNameCountDownTimer.start();
    }

    /**
     * Returns the new phrases that do not already appear as type-0 search words. When the list has
     * no type-0 rows, the input list itself is returned unchanged.
     */
    private ArrayList<String> removeDuplicateSearchWords(ArrayList<String> newPhrases) {
        ArrayList<String> oldPhrases = new ArrayList<>();
        ArrayList<String> uniquePhrases = new ArrayList<>();

        int searchWordItemCount = 0;
        for (MultiProductSearchItem msi : mMultiProductSearchItemTypeList) {
            if (msi.getMultiProductSearchItemType() == 0) {
                searchWordItemCount++;
            }
        }

        // if there is no elements in list.
        if (searchWordItemCount == 0) {
            return newPhrases;
        }

        for (MultiProductSearchItem msi : mMultiProductSearchItemTypeList) {
            if (msi.getMultiProductSearchItemType() == 0) {
                oldPhrases.add(msi.getMultiProductSearch().getSearchWord());
            }
        }
        for (String newphrase : newPhrases) {
            if (!oldPhrases.contains(newphrase)) {
                uniquePhrases.add(newphrase);
            }
        }
        return uniquePhrases;
    }

    /**
     * Callback for one product search. It carries its search word so the response is written to
     * the row with that word.
     */
    private final class AnonymousProductCallback implements Callback<JsonElement> {
        private String searchWord = "";

        @Override
        public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
            // Responses that arrive after the dialog stopped being visible are dropped without
            // touching the views.
            if (!isVisible()) {
                return;
            }
            JsonElement mJsonResponse = response.body();
            Product[] productArray = null;
            if (myTimeJsonUtility != null && mJsonResponse != null) {
                // Product data is read from data.elements in the response body.
                JsonElement elements = mJsonResponse.getAsJsonObject().get("data").getAsJsonObject().get("elements");
                productArray = myTimeJsonUtility.deserialize(elements, Product[].class);
            }
            // An empty result changes neither the row nor the basket button. The trash button is
            // still enabled, because the row itself exists.
            if (productArray != null && productArray.length == 0) {
                Product product = new Product();
            } else {
                setProductToProductListe(productArray, searchWord);
                setEnabledButtonBasket(true);
            }
            setEnabledButtonTrash(true);
            recyclerView.scrollToPosition(mMultiProductSearchItemTypeList.size() - 1);
        }

        @Override
        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            if (MyTimeApplication.isDevMode) {
                String message = t.getMessage() != null ? t.getMessage() :
                        getClass().getName() + ": Unbekannter Fehler! (AnonymousProductCallback)";
                Log.e(TAG, message);
            }
        }

        void setSearchWord(String searchWord) {
            this.searchWord = searchWord;
        }

    }

    /**
     * First step after the basket button: once all products are added, the basket is reloaded. On
     * failure only the spinner is hidden, and the dialog stays open.
     */
    BasketManager.CallbackAddManyProducts callbackAddManyProducts = new BasketManager.CallbackAddManyProducts() {
        @Override
        public void addManyProductsSuccess(String msg) {
            if (!MultiProductSearchFragment.this.isVisible()) {
                return;
            }
            BasketManager.getInstance().fetchBasket(callbackFetchBasket);
        }

        @Override
        public void addManyProductsFailure(String msg) {
            showProgressBar(false);
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, msg);
            }
        }
    };

    /**
     * Second step: it refreshes the drawer and app bar, closes the dialog and switches the
     * activity to the basket. A failure leaves the dialog open with the spinner hidden.
     */
    BasketManager.CallbackFetchBasket callbackFetchBasket = new BasketManager.CallbackFetchBasket() {
        @Override
        public void fetchBasketSuccess() {
            if (!MultiProductSearchFragment.this.isVisible()) {
                return;
            }
            mICallbackActivity.updateDrawerAndAppBar();
            showProgressBar(false);
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            mICallbackActivity.openBasketFragment();
        }

        @Override
        public void fetchBasketFailure(String msg) {
            showProgressBar(false);
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, msg);
            }
        }
    };

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * created, before it starts, as registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> mRecognizerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                long endSpeech = SystemClock.elapsedRealtime();
                // Speech duration in ms. For example, launched at 10000 ms and returned at 14500
                // ms gives 4500, sent as timeSinceStartInMs.
                long speechResult = endSpeech - startSpeech;
                // No data, as when the user cancels the recognizer, means nothing is sent.
                if (null == result.getData()) {
                    return;
                }
                ArrayList<String> speechResults = result.getData()
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                ArrayList<Phrase> phraseFlowList = new ArrayList<>();
                if (null == speechResults) {
                    speechResults = new ArrayList<>();
                }
                for (String speechResult_s : speechResults) {
                    Phrase phraseFlow = new Phrase();
                    phraseFlow.setPhrase(speechResults.get(0));
                    phraseFlow.setTimeSinceStartInMs(myTimeUtility.convertLongToInt(speechResult));
                    phraseFlowList.add(phraseFlow);
                }
                // The phrase list is serialized to a JSON string and sent as the "phrases"
                // parameter. A failed serialization sends an empty string.
                JsonElement jsonElementPhraseFlow = myTimeJsonUtility.serialize(phraseFlowList);
                String phraseFlowArray = (jsonElementPhraseFlow != null) ? jsonElementPhraseFlow.toString() : "";
                HashMap<String, String> params = new HashMap<>();
                params.put("phrases", phraseFlowArray);
                CatalogAction.getInstance().fetchInterpretSearchPhrase(params, getInterpretSearchPhraseCallback);
                setVisibleProductListe(true);
            });
}
