package com.ralrono.common.presenter;

import com.ralrono.common.viewholder.BaseView;

import com.ralrono.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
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
	 * Subscribes to a form's validity stream. The validators run inside the stream, so each
	 * change shows or clears the field errors; the subscription is dropped by dispose().
	 */
	public void observeFormValidity(final Observable<Boolean> formValidity)
	{
		formValidity.subscribe(new Observer<Boolean>() {
			@Override
			public void onSubscribe(Disposable d) {
				addDisposable(d);
			}

			@Override
			public void onNext(Boolean isValid) {
			}

			@Override
			public void onError(Throwable e) {
				Logger.logError(BasePresenter.this.getClass().getName(), String.valueOf(e.getMessage()), e);
			}

			@Override
			public void onComplete() {
			}
		});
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
