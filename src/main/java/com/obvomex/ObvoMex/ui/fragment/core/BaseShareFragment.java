/*
 * Declares an empty fragment type that adds nothing to BaseFragment.
 */
package com.obvomex.ObvoMex.ui.fragment.core;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

public class BaseShareFragment extends BaseFragment {

}
