/*
 * Shows a full-screen dialog where the user narrows a catalog listing by filter facets, a category
 * and a sort order, all collected in one CustomHashMap that is shared with the FilterAdapter. Each
 * change (tapping a facet, choosing a category, resetting) writes into that map and calls
 * onLoadFilter, which sends the map to CatalogAction.fetchFilter. mFilterCallback then refills
 * mFilterList, moves the "pf_category" group onto the category button, and restyles the reset text
 * and the confirm button. Instances are built through newInstance so that the category id, map and
 * caller callback exist before onCreate keys the map. Confirm hands the map and the category name
 * back to the caller and dismisses.
 */
package de.dordefen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.action.CatalogAction;
import de.dordefen.adapter.FilterAdapter;
import de.dordefen.helper.CustomHashMap;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.model.filter.Filter;
import de.dordefen.model.filter.FilterItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefineFragment extends DialogFragment {

    /**
     * Key under which the chosen sort method is stored in the shared map; the SORT_METHOD strings
     * below are the values written for it.
     */
    public static final String SORT_KEY = "sortMethod";
    public static final String SORT_METHOD_FAME = "fame";
    public static final String SORT_METHOD_BEST_HIT = "besthit";
    public static final String SORT_METHOD_NAME_ASC = "name-asc";
    public static final String SORT_METHOD_NAME_DESC = "name-desc";
    public static final String SORT_METHOD_COST_ASC = "cost-asc";
    public static final String SORT_METHOD_COST_DESC = "cost-desc";

    /**
     * Spinner indices of the sort options; onItemSelected and updateSpinner translate between
     * these positions and the SORT_METHOD strings, so they must follow the order of
     * R.array.sort_options.
     */
    private static final int POSITION_FAME = 0;
    private static final int POSITION_BEST_HIT = 1;
    private static final int POSITION_NAME_ASC = 2;
    private static final int POSITION_NAME_DESC = 3;
    private static final int POSITION_COST_ASC = 4;
    private static final int POSITION_COST_DESC = 5;

    /**
     * Style selectors for changeButtonStyle and changeResetTextStyle; any other value leaves the
     * views unchanged.
     */
    private static final int MT_STYLE_NORMAL = 1;
    private static final int MT_STYLE_MOTIVATE = 2;

    private final String TAG = this.getClass().getName();

    /**
     * Set in onAttach and used for resources, drawables and building the dialog, so it is null
     * before attachment.
     */
    private Context context;

    private MyTimeJsonUtility myTimeJsonUtility;
    private MyTimeFragmentManager myTimeFragmentManager;

    /**
     * UI Elements
     */
    private ExpandableListView mExpandableListView;
    private AppCompatButton mBtnConfirm;
    private Button mBtnCategory;
    private Spinner mSpinnerOrder;

    private MyTimeProgressBar progressBar;
    private TextView tvError;
    private TextView tvReset;
    private TextView tvFilter;
    private TextView tvSort;
    private TextView tvFilterCategory;

    /**
     * Other Dialog Fragments.
     */
    private ChooseCategoryDialogFragment mChooseCategoryDialogFragment;

    /**
     * This fragment itself, passed to openDialogFragment as the parent of the category chooser.
     */
    private Fragment mFragment;
    /**
     * A numeric id is treated as a category and any other string as a search keyword; a null id
     * counts as non-numeric. The same test picks the default sort: fame for numeric ids, besthit
     * otherwise.
     */
    private String mCategoryId;
    private String mCategoryName = "";
    /**
     * Stays -1 until the category chooser reports a type; rekursiveItemCategory compares it with
     * 0.
     */
    private int mWhichType = -1;
    private IHelperFragment mIHelperFragment;
    private FilterAdapter filterAdapter;
    /**
     * Request state: it is given to FilterAdapter, sent with every fetch and handed to the caller
     * on confirm. newInstance replaces this default with the caller's map.
     */
    private CustomHashMap mCustomHashMap = new CustomHashMap();
    private final ArrayList<Filter> mFilterList = new ArrayList<>();
    /**
     * First item of the "pf_category" group from the latest response after descent by
     * rekursiveItemCategory; while it is null, taps on the category button do nothing.
     */
    private FilterItem mFilterItemCategory = null;
    /**
     * Written only by changeResetTextStyle; the reset link ignores taps while it is false.
     */
    private boolean allowToReset = false;
    /**
     * Makes the first onItemSelected call after the listener is set count as not coming from the
     * user, so that the initial spinner selection does not highlight apply and reset.
     */
    private boolean avoidFirstCall = true;
    /**
     * Title and item name of the last tapped facet; openGroupView uses them to expand and select
     * that entry again after the list reloads.
     */
    private String lastExpandedGroupName = "";
    private String lastExpandedChildName = "";

    /**
     * Callback - Filter
     */
    private final Callback<JsonElement> mFilterCallback = new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        // Filters stays null when the body is null or the utility is missing, and that path ends
        // in the error message.
        Filter[] Filters = null;
        JsonElement jsonElement = response.body();

        // The body is expected to be an object holding a "data" array, which is deserialized into
        // Filter[].
        if (myTimeJsonUtility!=null && jsonElement!=null)
          Filters = myTimeJsonUtility.deserialize(jsonElement.getAsJsonObject().get("data").getAsJsonArray(), Filter[].class);

        if (Filters!=null && Filters.length > 0) {
          if (!mFilterList.isEmpty())
            mFilterList.clear();

          // mFilterList is the same list instance FilterAdapter holds, so it is refilled in place
          // rather than replaced.
          mFilterList.addAll(Arrays.asList(Filters));
          displayErrorMessage(false);

          // manipulateCategoryItems removes the "pf_category" group from mFilterList so that it is
          // not listed as a facet; the item it returns drives the category button instead.
          mFilterItemCategory = manipulateCategoryItems(mFilterList);
          if (mFilterItemCategory != null) {
            // A name already set (from newInstance or an earlier choice) wins. Otherwise the
            // returned item's name is shown and stored, and that name is what confirm later passes
            // to the caller.
            if (getCategoryName().isEmpty()) {
              setCategoryName(mFilterItemCategory.getName());
              mBtnCategory.setText(mFilterItemCategory.getName());
            } else {
              mBtnCategory.setText(getCategoryName());
            }
          } else {
            disableCategoryButton();
          }

          // Removing the category group can leave the list empty; in that case only the progress
          // bar is hidden here.
          if (mFilterList.size() > 0 && mCustomHashMap != null) {
            filterAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);

            // With active facets both controls are highlighted and the last tapped group is
            // reopened. Without them, reset is highlighted only when the sort differs from the
            // default, and confirm goes back to the close style.
            if (isFilterUsed()) {
              changeResetTextStyle(MT_STYLE_MOTIVATE);
              changeButtonStyle(MT_STYLE_MOTIVATE);
              openGroupView();
            } else {
              if (isSortUsed()) changeResetTextStyle(MT_STYLE_MOTIVATE); else changeResetTextStyle(MT_STYLE_NORMAL);
              changeButtonStyle(MT_STYLE_NORMAL);
            }

            // A single remaining group is expanded.
            if (mFilterList.size() == 1)
              mExpandableListView.expandGroup(0);
          } else {
            progressBar.setVisibility(View.GONE);
          }
        } else {
          progressBar.setVisibility(View.GONE);
          displayErrorMessage(true);
        }
      }

      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        // A network or conversion failure leaves the old list but hides it behind the error text.
        progressBar.setVisibility(View.GONE);
        displayErrorMessage(true);
        if (MyTimeApplication.isDevMode) {
          // Logs only in dev mode, using a fallback text when the throwable has no message.
          String message = t.getMessage() != null ? t.getMessage() : getClass().getName() + ": Unbekannter Fehler! (getFilterCallback)";
          Log.e(TAG, message);
        }
      }
    };

    /**
     * Interface which is used for a callback which transmits selected elements back to the parent.
     */
    public interface IHelperFragment {
      /**
       * Called on confirm with the current map and category name.
       */
      void onSelectFilterOptions(CustomHashMap customHashMap, String categoryName);
    }

    /**
     * Factory method.
     */
    public static RefineFragment newInstance(String categoryId, String categoryName, CustomHashMap mCustomHashMap, IHelperFragment helperFragment) {
        // Fields are set directly on the new instance. A null map becomes an empty one, and a null
        // or empty name keeps the "" default so that the first response can supply it.
        RefineFragment mHelperDialogFragment = new RefineFragment();
        mHelperDialogFragment.setCategoryId(categoryId);
        mHelperDialogFragment.setIHelperFragment(helperFragment);
        mHelperDialogFragment.setCustomHashMap(mCustomHashMap);
        if(categoryName!=null && !categoryName.isEmpty())
          mHelperDialogFragment.setCategoryName(categoryName);
        return mHelperDialogFragment;
    }

    /**
     * LifeCycle Methods.
     */
    @Override
    public void onStart() {
      super.onStart();

      // Syncs the spinner with any stored sort key before fetching, and runs each time the dialog
      // starts.
      updateSpinner();
      onLoadFilter();
    }

    @Override
    public void onAttach(Context context) {
      super.onAttach(context);

      myTimeJsonUtility = new MyTimeJsonUtility();
      myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
      this.context = context;
      mFragment = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Vom System wiederhergestellt: ohne Kategorie und Rückruf des Aufrufers schließt der Dialog
      if (mIHelperFragment == null)
        dismiss();

      // Example: id "123" puts category_id=123 and drops any keyword; id "shoes" puts
      // search_query_keyword=shoes and drops category_id.
      if (isNumeric(getCategoryId())) {
        mCustomHashMap.put("category_id", getCategoryId());
        mCustomHashMap.remove("search_query_keyword");
      } else {
        mCustomHashMap.put("search_query_keyword", getCategoryId());
        mCustomHashMap.remove("category_id");
      }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_helper, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      /**
       * UI Elements.
       */
      mExpandableListView = view.findViewById(R.id.expandablelistview_filter);
      mBtnConfirm = view.findViewById(R.id.button_confirm);
      mBtnCategory = view.findViewById(R.id.button_category);
      mSpinnerOrder = view.findViewById(R.id.spinner_sort);
      progressBar = view.findViewById(R.id.progressBar);
      tvReset = view.findViewById(R.id.tv_reset);
      tvFilter = view.findViewById(R.id.tv_filter);
      tvSort = view.findViewById(R.id.tv_sort);
      tvError = view.findViewById(R.id.textErrorLoadFilter);
      tvFilterCategory = view.findViewById(R.id.tv_filter_category);

      /**
       * Adapter.
       */
      filterAdapter = new FilterAdapter(context, mFilterList, mCustomHashMap);
      mExpandableListView.setAdapter(filterAdapter);
      String[] itemsSortOptions = context.getResources().getStringArray(R.array.sort_options);
      ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, itemsSortOptions);
      mSpinnerOrder.setAdapter(adapter);
      // Default spinner position follows the same numeric test as isSortUsed; updateSpinner in
      // onStart then overrides it with a stored sort key, if there is one.
      mSpinnerOrder.setSelection((isNumeric(getCategoryId())) ? POSITION_FAME : POSITION_BEST_HIT);

      /**
       * Design
       */
      progressBar.setVisibility(View.GONE);
      displayErrorMessage(false);

      // Styles reset from the incoming map before the first response arrives.
      if (isFilterUsed()) {
        changeResetTextStyle(MT_STYLE_MOTIVATE);
      } else if (isSortUsed()) {
        changeResetTextStyle(MT_STYLE_MOTIVATE);
      } else {
        changeResetTextStyle(MT_STYLE_NORMAL);
      }

      // A keyword search has no category to change, so the category controls are hidden.
      if (mCustomHashMap.containsKey("search_query_keyword"))
        disableCategoryButton();

      /**
       * Listener.
       */
      mSpinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the six constants leave the map unchanged.
            switch (position) {
              case POSITION_FAME:
                mCustomHashMap.put(SORT_KEY, SORT_METHOD_FAME);
                break;
              case POSITION_BEST_HIT:
                mCustomHashMap.put(SORT_KEY, SORT_METHOD_BEST_HIT);
                break;
              case POSITION_NAME_ASC:
                mCustomHashMap.put(SORT_KEY, SORT_METHOD_NAME_ASC);
                break;
              case POSITION_NAME_DESC:
                mCustomHashMap.put(SORT_KEY, SORT_METHOD_NAME_DESC);
                break;
              case POSITION_COST_ASC:
                mCustomHashMap.put(SORT_KEY, SORT_METHOD_COST_ASC);
                break;
              case POSITION_COST_DESC:
                mCustomHashMap.put(SORT_KEY, SORT_METHOD_COST_DESC);
                break;
            }

            // Later selections are user changes, so apply and reset become highlighted even if the
            // new value equals the default.
            if (!avoidFirstCall) {
              changeButtonStyle(MT_STYLE_MOTIVATE);
              changeResetTextStyle(MT_STYLE_MOTIVATE);
            }

            avoidFirstCall = false;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });

      mBtnCategory.setOnClickListener(v -> {
        // Nothing happens until a response has supplied category data.
        if (mFilterItemCategory == null)
          return;

        mChooseCategoryDialogFragment = ChooseCategoryDialogFragment.newInstance(mFilterItemCategory, (categoryId, categoryName, whichType) ->
        {
          // If the chooser reports type 0 for the id stored as "category_id_old", the type becomes
          // 1. With 0, rekursiveItemCategory keeps the parent of the matching item; otherwise it
          // keeps the matching item itself.
          if(mCustomHashMap.containsKey("category_id_old")) {
            List<String> categoryIdOld = mCustomHashMap.getValue("category_id_old");
            if(categoryIdOld!=null) {
              String categoryIdOldString = categoryIdOld.get(0);
              if(whichType==0 && categoryId.equals(categoryIdOldString))
                whichType = 1;
            }
          }

          mBtnCategory.setText(categoryName);
          setCategoryId(categoryId);
          setCategoryName(categoryName);
          setWhichType(whichType);
          // The chosen id is sent as "pf_category", and the reload rebuilds the facets for it.
          mCustomHashMap.put("pf_category", categoryId);
          onLoadFilter();
        });
        myTimeFragmentManager.openDialogFragment(getActivity(), mChooseCategoryDialogFragment, mFragment);
      });

      mExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
        // A child click with no loaded groups closes the dialog.
        if (mFilterList.isEmpty()){
            dismiss();
            return false;
        }

        // The facet group's id is the map key and the tapped item's name its value. Returning
        // false leaves the list's default click handling in place.
        Filter filter = mFilterList.get(groupPosition);
        FilterItem selectedFilterItem = filter.getItems().get(childPosition);
        String key = filter.getId();
        String value = selectedFilterItem.getName();

        mCustomHashMap.put(key, value);
        lastExpandedGroupName = filter.getTitle();
        lastExpandedChildName = value;
        onLoadFilter();
        return false;
      });

      // Keeps only the base key (category_id or search_query_keyword) and the old category id and
      // name, then restores the default sort. Example: {category_id:12, color:red,
      // sortMethod:cost-asc, category_id_old:7, category_name_old:Shoes} becomes {category_id:12,
      // category_id_old:7, category_name_old:Shoes, sortMethod:fame}. The category id becomes 7,
      // and since "7" is numeric the sort is fame.
      tvReset.setOnClickListener(v -> {
        if (allowToReset) {
          String categoryIdOld = null;
          String categoryNameOld = null;

          if(mCustomHashMap.containsKey("category_id_old") && mCustomHashMap.containsKey("category_name_old")) {
            List<String> categoryIdOldList = mCustomHashMap.getValue("category_id_old");
            List<String> categoryNameOldList = mCustomHashMap.getValue("category_name_old");
            if(categoryIdOldList!=null && categoryNameOldList!=null) {
              categoryIdOld = categoryIdOldList.get(0);
              categoryNameOld = categoryNameOldList.get(0);
            }
          }

          // clear() also drops "pf_category" and every facet, which is why the old category values
          // are read first and written back afterwards.
          if (mCustomHashMap.containsKey("category_id")) {
            List<String> values = mCustomHashMap.getValue("category_id");
            if (values != null) {
              String value = values.get(0);
              mCustomHashMap.clear();
              mCustomHashMap.put("category_id", value);
            }
          } else if (mCustomHashMap.containsKey("search_query_keyword")) {
            List<String> values = mCustomHashMap.getValue("search_query_keyword");
            if (values != null) {
              String value = values.get(0);
              mCustomHashMap.clear();
              mCustomHashMap.put("search_query_keyword", value);
            }
          }

          if(categoryIdOld!=null && categoryNameOld!=null) {
            setCategoryId(categoryIdOld);
            setCategoryName(categoryNameOld);
            mCustomHashMap.put("category_id_old", categoryIdOld);
            mCustomHashMap.put("category_name_old", categoryNameOld);
          }

          // The default is computed after the old category id is restored, so that id decides
          // between fame and besthit.
          String sortMethod = SORT_METHOD_BEST_HIT;
          if(isNumeric(getCategoryId()))
            sortMethod = SORT_METHOD_FAME;

          mCustomHashMap.put(SORT_KEY, sortMethod);

          changeResetTextStyle(MT_STYLE_NORMAL);
          updateSpinner();
          onLoadFilter();
        }
      });

      mBtnConfirm.setOnClickListener(v -> {
        // After handing the map over, a fresh map is assigned so this fragment no longer writes
        // into the map the caller now holds.
        if (mIHelperFragment != null) {
          /**
           * Übergibt ausgewählte Filteritems an den Aufrufer.
           */
          mIHelperFragment.onSelectFilterOptions(mCustomHashMap, getCategoryName());
          mCustomHashMap = new CustomHashMap();
        }

        dismiss();
      });
    }

  /**
   * The progress bar shown here is hidden again by both paths of mFilterCallback.
   */
  private void onLoadFilter() {
    CatalogAction.getInstance().fetchFilter(mCustomHashMap, mFilterCallback);
    progressBar.setVisibility(View.VISIBLE);
  }

  @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      // Builds a title-less dialog sized to the full window. The RelativeLayout is only initial
      // content; DialogFragment then sets the view from onCreateView as the dialog's content.
      RelativeLayout relativeLayout = new RelativeLayout(context);
      relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
      Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(relativeLayout);
      if (dialog.getWindow() != null) {
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
      }
      return dialog;
    }

    /**
     * Normal style shows the close label and motivate style the apply label. Nothing happens
     * before onViewCreated has bound the views.
     */
    private void changeButtonStyle(int style) {
      if (tvReset==null)
        return;

      if (mBtnConfirm==null)
        return;

      if (MT_STYLE_NORMAL == style) {
        Drawable shapetButtonNormal = ContextCompat.getDrawable(context, R.drawable.buttonshape_normal);
        mBtnConfirm.setBackground(shapetButtonNormal);
        mBtnConfirm.setText(context.getString(R.string.button_close));
        mBtnConfirm.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
      } else if (MT_STYLE_MOTIVATE == style) {
        Drawable shapetButtonMotivate = ContextCompat.getDrawable(context, R.drawable.buttonshape_basket);
        mBtnConfirm.setBackground(shapetButtonMotivate);
        mBtnConfirm.setText(context.getString(R.string.button_apply));
        mBtnConfirm.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
      }
    }

    /**
     * Also toggles allowToReset, so a highlighted reset link is exactly one that accepts taps.
     */
    private void changeResetTextStyle(int style) {
      if(tvReset==null)
        return;

      if (MT_STYLE_MOTIVATE == style) {
        tvReset.setTextColor(ContextCompat.getColor(context, R.color.colorButtonMotivate));
        allowToReset = true;
      } else if (MT_STYLE_NORMAL == style) {
        tvReset.setTextColor(ContextCompat.getColor(context, R.color.colorDeactivate));
        allowToReset = false;
      }
    }

    /**
     * Hides both the button and its heading, and only once both views are bound.
     */
    private void disableCategoryButton() {
        if(mBtnCategory!=null && tvFilterCategory!=null) {
          mBtnCategory.setVisibility(View.GONE);
          tvFilterCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Checks if the {link mCustomHashMap} contains filter elements.
     * @return True if contains filter elements.
     */
    private boolean isFilterUsed() {
      if(mCustomHashMap==null)
        return false;

      return !mCustomHashMap.getFilterFacet().isEmpty();
    }

    /**
     * Compares the default parameter with the set parameter.
     * @return True if the value of the key {link RefineFragment.SORT_KEY} exists and is not the default value.
     */
    private boolean isSortUsed() {
      if(mCustomHashMap==null)
        return false;

      // Example: with category id "12", stored fame gives false and cost-asc gives true; a missing
      // or empty value also gives false.
      List<String> valueInHashMap = mCustomHashMap.getValue(RefineFragment.SORT_KEY);
      if(valueInHashMap!=null && !valueInHashMap.isEmpty()) {
        String sortKeyValue = RefineFragment.SORT_METHOD_BEST_HIT;
        if(isNumeric(getCategoryId()))
          sortKeyValue = RefineFragment.SORT_METHOD_FAME;

        return !valueInHashMap.get(0).equals(sortKeyValue);
      }

      return false;
    }

    /**
     * Unknown stored values leave the current selection. Calling setSelection here can trigger
     * onItemSelected, which writes the same value back.
     */
    private void updateSpinner() {
        if(mCustomHashMap==null || mSpinnerOrder==null)
            return;

        List<String> valueInHashMap = mCustomHashMap.getValue(RefineFragment.SORT_KEY);
        if(valueInHashMap!=null && !valueInHashMap.isEmpty()) {
            switch (valueInHashMap.get(0)) {
                case RefineFragment.SORT_METHOD_FAME:
                    mSpinnerOrder.setSelection(POSITION_FAME);
                    break;
                case RefineFragment.SORT_METHOD_COST_ASC:
                    mSpinnerOrder.setSelection(POSITION_COST_ASC);
                    break;
                case RefineFragment.SORT_METHOD_COST_DESC:
                    mSpinnerOrder.setSelection(POSITION_COST_DESC);
                    break;
                case RefineFragment.SORT_METHOD_BEST_HIT:
                    mSpinnerOrder.setSelection(POSITION_BEST_HIT);
                    break;
                case RefineFragment.SORT_METHOD_NAME_DESC:
                    mSpinnerOrder.setSelection(POSITION_NAME_DESC);
                    break;
                case RefineFragment.SORT_METHOD_NAME_ASC:
                    mSpinnerOrder.setSelection(POSITION_NAME_ASC);
                    break;
            }
        }
    }

    /**
     * The group is matched by title and then the item by name; the first match wins, and nothing
     * changes unless both are found.
     */
    private void openGroupView() {
        Filter filter = null;
        int positionFilter = -1;
        int positionFilterItem = -1;

        for(int i=0; i<mFilterList.size(); i++) {
            Filter currentFilter = mFilterList.get(i);
            if(currentFilter.getTitle().equals(lastExpandedGroupName)) {
              filter = currentFilter;
              positionFilter = i;
              break;
            }
        }

        if(filter!=null) {
          for (int j = 0; j < filter.getItems().size(); j++) {
            FilterItem filterItem = filter.getItems().get(j);
            if (filterItem.getName().equals(lastExpandedChildName)) {
              positionFilterItem = j;
              break;
            }
          }
        }

        if(filter!=null && positionFilter>-1 && positionFilterItem>-1) {
          mExpandableListView.expandGroup(positionFilter, false);
          mExpandableListView.setSelectedChild(positionFilter, positionFilterItem, false);
        }
    }

  /**
   * Relies on Integer.parseInt, so "-5" counts as numeric, while " 12" and values beyond int range
   * such as "12345678901" do not.
   */
  private static boolean isNumeric(String strNum) {
    if (strNum == null || strNum.isEmpty())
      return false;

    try {
      Integer.parseInt(strNum);
    } catch (NumberFormatException e) {
      return false;
    }

    return true;
  }

  /**
   * Shows either the error text or the filter and sort controls, never both; it does nothing until
   * all six views are bound.
   */
  private void displayErrorMessage(boolean value){
      if(tvError==null || tvReset==null || tvFilter==null || tvSort==null || mSpinnerOrder==null || mExpandableListView==null)
        return;

      if(value) {
        tvError.setVisibility(View.VISIBLE);

        tvReset.setVisibility(View.GONE);
        tvFilter.setVisibility(View.GONE);
        tvSort.setVisibility(View.GONE);
        mSpinnerOrder.setVisibility(View.GONE);
        mExpandableListView.setVisibility(View.GONE);
      }
      else {
        tvError.setVisibility(View.GONE);

        tvReset.setVisibility(View.VISIBLE);
        tvFilter.setVisibility(View.VISIBLE);
        tvSort.setVisibility(View.VISIBLE);
        mSpinnerOrder.setVisibility(View.VISIBLE);
        mExpandableListView.setVisibility(View.VISIBLE);
      }
  }

    /**
     * Getter and setter methods.
     */
    private String getCategoryId() {
        return mCategoryId;
    }

    private void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    private String getCategoryName() {
        return mCategoryName;
    }

    private void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    private int getWhichType() { return mWhichType; }

    private void setWhichType(int mWhichType) { this.mWhichType = mWhichType; }

    private void setIHelperFragment(IHelperFragment iHelperFragment) {
      mIHelperFragment = iHelperFragment;
    }

    /**
     * A null map is replaced so the rest of the code can use mCustomHashMap without null checks.
     */
    private void setCustomHashMap(CustomHashMap customHashMap) {
      if(customHashMap==null)
        customHashMap = new CustomHashMap();

      mCustomHashMap = customHashMap;
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException. Every "pf_category"
     * group is removed, and if several exist the first item of the last one is kept.
     */
    private FilterItem manipulateCategoryItems(ArrayList<Filter> filterList) {
        FilterItem filterItem = null;
        Iterator<Filter> iter = filterList.iterator();
        while (iter.hasNext()) {
            Filter filter = iter.next();
            if (filter.getId().equals("pf_category")) {
                filterItem = filter.getItems().get(0);
                iter.remove();
            }
        }

        if (filterItem == null)
            return null;

        return rekursiveItemCategory(filterItem, getCategoryId());
    }

    /**
     * Walks down the chain of first children and stops at an item that has no children or whose
     * first child has none. Example: root→A→B(id 9)→C with target "9": root's first child A has
     * children and A's id differs, so the walk recurses into A. A's first child B has children and
     * matches, so B is returned, or A when the type is 0. A null target never matches.
     */
    private FilterItem rekursiveItemCategory(FilterItem filterItem, String categoryId) {
        if(filterItem.getItems().isEmpty() || filterItem.getItems().get(0).getItems().isEmpty())
            return filterItem;

        if(filterItem.getItems().get(0).getCategoryId().equals(categoryId)) {
            if(getWhichType()==0)
                return filterItem;
            else
                return filterItem.getItems().get(0);
        }

        return rekursiveItemCategory(filterItem.getItems().get(0), categoryId);
    }
}
