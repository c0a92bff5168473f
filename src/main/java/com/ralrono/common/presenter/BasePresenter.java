package com.ralrono.common.presenter;

import com.ralrono.common.viewholder.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base class for presenters.
 *
 * @param <V> the type of the view associated with this presenter. Mainly a view of M-V-P.
 */
public abstract class BasePresenter<V extends BaseView>
{

	private CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * View associated with this presenter.
	 */
	protected final V view;

	/**
	 * Constructs the base presenter that contains an instance of the {@code V}. Mainly a
	 * view of M-V-P.
	 *
	 * @param view the view for the presenter.
	 */
	protected BasePresenter(final V view)
	{
		// The view reference is held for the presenter's whole life; nothing here clears it on
		// dispose.
		this.view = view;
	}

	/**
	 * Called to dispose the subscriptions held by the presenter.
	 */
	public void dispose()
	{
		this.disposables.clear();
	}

	/**
	 * Adds a specific subscription, for which the item will be disposed if the presenter is
	 * disposed.
	 *
	 * @param disposable the disposable to add.
	 */
	public void addDisposable(final Disposable disposable)
	{
		this.disposables.add(disposable);
	}

	/**
	 * Lifecycle hooks a screen forwards to its presenter. They do nothing here; a presenter
	 * overrides the ones its screen calls.
	 */
	public void onCreate(final android.os.Bundle savedInstanceState, final android.os.Bundle extras)
	{
	}

	public void initialize(final android.os.Bundle activityInstanceState, final android.os.Bundle savedInstanceState)
	{
	}

	public void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data)
	{
	}

	public void onPause()
	{
	}

	public void reload()
	{
	}

	public void onDestroy()
	{
	}
}
