/*
 * Shows a grid of categories for the user to toggle, and passes the chosen categories to the host
 * activity when Next is pressed. The categories and the onboarding flag come from the fragment
 * arguments in onCreate, and the adapter is filled there. Each tap flips a category's selection,
 * then updates the progress bar and the Next button from the adapter's selected list. In
 * onboarding mode Next needs three picks and the info text and progress bar are shown. Outside
 * onboarding, an empty selection sends every category instead.
 */
package com.obvomex.ObvoMex.ui.fragment.browse_communities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.ui.adapter.CommunityCategoryAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument key for a Bundle that ConversionHelper turns back into the Category array shown in
     * the grid.
     */
    public static final String EXTRA_CATEGORIES_WITH_COMMUNITIES = "categorylist_cats_with_communities";

    /**
     * Argument key for the boolean that picks onboarding rules (three picks needed, info text and
     * progress bar shown) or browse rules.
     */
    public static final String EXTRA_IS_ONBOARDING = "categorylist_onboarding";

    private WeakReference<CategoryListFragmentListener> listener;

    private GridView mGridView;

    private Button btnNext;

    private CommunityCategoryAdapter mCategoryAdapter;

    private Category[] mCategories;

    private boolean onboarding;

    private ProgressBar progressBar;

    private TextView tvInfo;

    public interface CategoryListFragmentListener {

        /**
         * No-op listener used when the host activity does not implement the interface, so onClick
         * can call listener.get() without checking the host type.
         */
        CategoryListFragmentListener NULL = new CategoryListFragmentListener() {

            @Override
            public void onCategoriesSelected(List<Category> categories) {}
        };

        public void onCategoriesSelected(List<Category> categories);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Callbacks go to the host activity when it implements the interface, otherwise to the
        // NULL listener.
        if (getActivity() instanceof CategoryListFragmentListener) {
            listener = new WeakReference<>((CategoryListFragmentListener) getActivity());
        } else {
            listener = new WeakReference<>(CategoryListFragmentListener.NULL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The categories argument is required, and the adapter is filled here, before any view
        // exists, so onCreateView can attach it directly.
        Bundle categoriesBundle = (Bundle) getArgument(EXTRA_CATEGORIES_WITH_COMMUNITIES);
        mCategories = ((Category[]) ConversionHelper.objectFromBundle(categoriesBundle));
        mCategoryAdapter = new CommunityCategoryAdapter(getActivity());
        mCategoryAdapter.addAll(mCategories);
        // The onboarding flag is required, because unboxing a null result would throw.
        onboarding = (boolean) getArgument(EXTRA_IS_ONBOARDING);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.setTitle(getBaseActivity(), R.string.title_browse_communities);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        mGridView = (GridView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);

        mGridView.setAdapter(mCategoryAdapter);

        mGridView.setOnItemClickListener(this);
        btnNext.setOnClickListener(this);

        // This runs after btnNext is assigned, because setNextButtonState touches it; in
        // onboarding the button starts disabled until the adapter reports three selections.
        setNextButtonState();

        if(onboarding) {
            tvInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category = mCategoryAdapter.getItem(position);
        // Toggling flips the category's own selection state, which getSelectedCategories reads
        // back; e.g. a third pick makes the count 3, moves the progress bar to 3 and enables Next
        // in onboarding.
        category.toggle();

        progressBar.setProgress(mCategoryAdapter.getSelectedCategories().size());
        setNextButtonState();

        // Redraws the grid so the toggled cell shows its new state.
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                List<Category> selectedCategories = mCategoryAdapter.getSelectedCategories();
                if(onboarding) {
                    // Onboarding passes the selection unchanged; the button is only enabled here
                    // once it holds three or more.
                    listener.get().onCategoriesSelected(selectedCategories);
                } else {
                    // Outside onboarding, return all categories if no category selected
                    if(selectedCategories.size() > 0) {
                        listener.get().onCategoriesSelected(selectedCategories);
                    } else {
                        listener.get().onCategoriesSelected(mCategoryAdapter.getAllCategories());
                    }
                }
                break;
        }
    }

    /**
     * Recomputed after every toggle; e.g. in onboarding 2 selected disables Next and 3 enables it.
     * Outside onboarding it stays enabled, since an empty selection falls back to all categories.
     */
    private void setNextButtonState() {
        if(onboarding) { // Require at least 3 selected categories for onboarding
            if(mCategoryAdapter.getSelectedCategories().size() < 3) {
                btnNext.setEnabled(false);
            } else {
                btnNext.setEnabled(true);
            }
        } else {
            btnNext.setEnabled(true);
        }
    }
}
