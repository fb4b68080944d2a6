/*
 * Shows a full-screen dialog that lists one filter category as a headline row followed by one row
 * per sub-item, and reports the user's pick through a callback. newInstance stores the category
 * and callback in fields before the dialog is shown, and onViewCreated builds the rows from them
 * for ChooseCategoryAdapter. The adapter calls back into onCategoryChoose or onCategoryOpen.
 * Opening a sub-item stacks a new instance of this dialog whose callback forwards the pick to this
 * dialog's callback and then dismisses this dialog, so a pick at any depth reaches the first
 * caller and closes each dialog along the way.
 */
package de.dordefen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.adapter.ChooseCategoryAdapter;
import de.dordefen.adapter.FilterAdapter;
import de.dordefen.helper.CustomHashMap;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.model.ChooseCategoryItem;
import de.dordefen.model.filter.Filter;
import de.dordefen.model.filter.FilterItem;

import java.util.ArrayList;

public class ChooseCategoryDialogFragment extends DialogFragment implements ChooseCategoryAdapter.IChooseCategoryAdapter{

    private final String TAG = this.getClass().getName();

    private Context context;
    private MyTimeJsonUtility myTimeJsonUtility;
    private MyTimeFragmentManager myTimeFragmentManager;

    private ExpandableListView mExpandableListView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FilterAdapter filterAdapter;
    private ChooseCategoryAdapter mCatalogCategoriesAdapter;
    private ImageView mIvArrow;

    private MyTimeProgressBar progressBar;
    private Fragment mFragment;

    private FilterItem mFilterItem;

    private ChooseCategoryDialogFragment mChooseCategoryDialogFragment;

    private CustomHashMap mCustomHashMap = new CustomHashMap();

    // Listener interface
    private IHelperFragment mIHelperFragment;

    private final ArrayList<Filter> mFilterList = new ArrayList<>();

    private final ArrayList<ChooseCategoryItem> mChooseCategoryList = new ArrayList<>();

    /**
     * The callback must not be null, because onCategoryChoose and the nested callback in
     * onCategoryOpen call it without a check.
     */
    public static ChooseCategoryDialogFragment newInstance(FilterItem filterItem,
                                                           final IHelperFragment IHelperFragment) {
        ChooseCategoryDialogFragment fragment = new ChooseCategoryDialogFragment();
        fragment.setFilterItem(filterItem);
        fragment.setIHelperFragment(IHelperFragment);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        myTimeJsonUtility = new MyTimeJsonUtility();
        // Nested dialogs are opened through this manager, which is bound to the activity's content
        // frame.
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
        this.context = context;
        // This reference is later passed to openDialogFragment as the parent of any nested dialog.
        mFragment = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_chategory, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Vom System wiederhergestellt: Kategorie und Rückruf fehlen, der Dialog schließt
        if (mFilterItem == null) {
            dismiss();
            return;
        }
        // Find widgets from view
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mIvArrow = view.findViewById(R.id.image_view_arrow);

        // Type 0 marks the headline, which carries the parent category's own name and id so the
        // whole category can be picked. For example, a category with three sub-items yields four
        // rows, with the headline at position 0.
        ChooseCategoryItem itemHeadline = new ChooseCategoryItem();
        itemHeadline.setChooseCategoryItemType(0);
        itemHeadline.setTitle(mFilterItem.getName());
        itemHeadline.setCategoryId(mFilterItem.getCategoryId());
        mChooseCategoryList.add(itemHeadline);

        for (FilterItem item : mFilterItem.getItems()) {
            ChooseCategoryItem chooseCategoryItem = new ChooseCategoryItem();

            // Type 1 rows also keep their FilterItem, which onCategoryOpen receives when the user
            // drills into that sub-item.
            chooseCategoryItem.setChooseCategoryItemType(1);
            chooseCategoryItem.setFilterItem(item);
            chooseCategoryItem.setTitle(item.getName());
            chooseCategoryItem.setCategoryId(item.getCategoryId());
            chooseCategoryItem.setQuantitiy(item.getQuantity());

            mChooseCategoryList.add(chooseCategoryItem);
        }

        mLayoutManager = new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mCatalogCategoriesAdapter = new ChooseCategoryAdapter(this, mFilterItem.getName(), mChooseCategoryList);
        mRecyclerView.setAdapter(mCatalogCategoriesAdapter);

        // The arrow only closes the dialog and never calls the callback, so the caller gets no
        // selection.
        mIvArrow.setOnClickListener(view1 -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This uses the context stored in onAttach, which runs before onCreateDialog. The empty
        // layout is only the dialog's initial content, while onCreateView supplies the visible
        // list.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(context);
        // The title feature is requested before setContentView because Android rejects window
        // feature requests after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        if (dialog.getWindow() != null) {
            // Stretching the window to match the parent makes the dialog fill the screen instead
            // of wrapping its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    private void setFilterItem(FilterItem filterItem) {
        mFilterItem = filterItem;
    }

    /**
     * nChooseCategoryItemType tells the receiver whether the headline (0) or a sub-item (1) was
     * picked.
     */
    public interface IHelperFragment {
        void onSelectFilterItem(String categoryID, String categoryName, int nChooseCategoryItemType);
    }

    @Override
    public void onCategoryChoose(String categoryID, String categoryName, int nChooseCategoryItemType) {
        // Only the two known row types are forwarded and close the dialog; any other type is
        // ignored and the dialog stays open.
        if (nChooseCategoryItemType == 0 || nChooseCategoryItemType == 1) {
            mIHelperFragment.onSelectFilterItem(categoryID, categoryName, nChooseCategoryItemType);
            dismiss();
        }
    }

    @Override
    public void onCategoryOpen(FilterItem item) {
        // The nested dialog's callback passes the pick up through this dialog's callback and then
        // dismisses this dialog, so the whole stack closes after a deep selection.
        mChooseCategoryDialogFragment = newInstance(item,
                (categoryID, categoryName, nChooseCategoryItemType) -> {
                    mIHelperFragment.onSelectFilterItem(categoryID, categoryName, nChooseCategoryItemType);
                    dismiss();
                });
        myTimeFragmentManager.openDialogFragment(getActivity(), mChooseCategoryDialogFragment, mFragment);
    }

    private void setIHelperFragment(IHelperFragment IHelperFragment) {
        this.mIHelperFragment = IHelperFragment;
    }
}
