/*
 * An empty BaseFragment subclass that adds no views or behaviour.
 */
package com.obvomex.ObvoMex.ui.fragment.browse_communities;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

public class CommunitySearchResultFragment extends BaseFragment {
}
