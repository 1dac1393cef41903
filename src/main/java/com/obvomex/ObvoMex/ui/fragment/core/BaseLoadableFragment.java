/*
 * Starts loader 0 with the fragment arguments once the activity is created, and calls the
 * subclass's fetchData whenever the base fragment triggers a UI update. The load callbacks are
 * empty so subclasses can override them.
 */
package com.obvomex.ObvoMex.ui.fragment.core;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

public abstract class BaseLoadableFragment<T> extends BaseFragment implements
		LoaderManager.LoaderCallbacks<T> {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getLoaderManager().initLoader(0, getArguments(),
				this);
	}

	@Override
	protected void onUpdateUI() {
		super.onUpdateUI();
		fetchData();
	}

	protected abstract void fetchData();

	@Override
	public void onLoadFinished(Loader<T> loader, T data) {
	}

	@Override
	public void onLoaderReset(Loader<T> loader) {
	}
}
