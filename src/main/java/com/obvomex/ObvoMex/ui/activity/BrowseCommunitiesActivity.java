/*
 * Lets the user browse the current organization's categories and their communities. The onboarding
 * flag comes from the "browse_community_show_done" extra; it hides the up button and is passed to
 * both fragments. On creation the categories with their communities are fetched with a blocking
 * request on a new thread, under a progress dialog. The result goes back to the UI thread, where
 * it either shows the error or opens the category list. When categories are chosen, the
 * communities fragment opens with them.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.CategoryListFragment;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.CommunitiesFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

/**
 * Container activity for browsing the communities of the organization: its categories, then their communities.
 * With "browse_community_show_done" it is the onboarding (the user must join communities, then goes on).
 */
public class BrowseCommunitiesActivity extends BaseActivity implements CategoryListFragment.CategoryListFragmentListener {

    /**
     * Read once from the intent in onActivityCreated and reused by each segue.
     */
    private boolean onboarding;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onboarding = getIntent().getBooleanExtra("browse_community_show_done", false);
        // Up navigation is shown only outside onboarding.
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, !onboarding);
        requestCategories();
    }

    private void requestCategories() {
        showProgressDialog(R.string.dialog_msg_wait);
        // Read on the UI thread before the worker starts; the session's community and organization
        // must be set at this point.
        final String organizationId = AppSession.getInstance().getCommunity().getOrganization().getId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(organizationId);
                // requestSync blocks until the response arrives, which is why it runs on its own
                // thread.
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetCategoriesWithCommunities, builder.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before either branch, so an error or a success
                        // both clear it.
                        dismissProgressDialog();
                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else {
                            // On success the response is cast to a list of categories, which is
                            // what GetCategoriesWithCommunities is expected to return.
                            showCategories(((ResponseList<Category>) response).toArray(new Category[0]));
                        }
                    }
                });
            }
        }).start();
    }

    private void showCategories(Category[] categories) {
        Bundle args = new Bundle();
        args.putBundle(CategoryListFragment.EXTRA_CATEGORIES_WITH_COMMUNITIES, ConversionHelper.bundleFromObject(categories));
        args.putBoolean(CategoryListFragment.EXTRA_IS_ONBOARDING, onboarding);
        // Unlike the communities step, no addToBackStack is called here.
        getSegueBuilderTo(CategoryListFragment.class).withArgs(args).segueTo();
    }

    @Override
    public void onCategoriesSelected(List<Category> categories) {
        Bundle args = new Bundle();
        // The chosen list is turned into an array, the same bundle form the category list
        // received.
        args.putBundle(CommunitiesFragment.EXTRA_ALL_CATEGORIES_BUNDLE,
                ConversionHelper.bundleFromObject(categories.toArray(new Category[categories.size()])));
        args.putBoolean(CommunitiesFragment.EXTRA_IS_ONBOARDING, onboarding);
        // Adds this step to the back stack, which the category list step does not.
        getSegueBuilderTo(CommunitiesFragment.class).withArgs(args).addToBackStack().segueTo();
    }
}
