package com.ralrono.common.presenter;

import com.ralrono.common.viewholder.BaseView;

import io.reactivex.disposables.b;

/**
 * Base class for presenters.
 *
 * @param <V> the type of the view associated with this presenter. Mainly a view of M-V-P.
 */
public abstract class BasePresenter<V extends BaseView>
{

	private io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();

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
		this.disposables.b();
	}

	/**
	 * Adds a specific subscription, for which the item will be disposed if the presenter is
	 * disposed.
	 *
	 * @param disposable the disposable to add.
	 */
	public void addDisposable(final b disposable)
	{
		this.disposables.a(disposable);
	}
}
