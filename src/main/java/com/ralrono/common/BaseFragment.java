/*
 * Base fragment that keeps a reference to its host activity and owns one progress dialog.
 * showLoading builds that dialog on first use and shows it, and hideLoading dismisses it. onStop
 * also dismisses it, so the dialog does not stay up once the fragment is stopped. Every
 * startActivityForResult is followed by a slide animation.
 */
package com.ralrono.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralrono.R;
import com.ralrono.utils.AppUtils2;

public class BaseFragment extends Fragment
{
	protected Activity activity;
	private   Dialog   loadingDialog = null;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cached once here; showLoading builds its dialog from this reference.
		this.activity = super.getActivity();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		this.hideLoading();
	}

	public void showLoading()
	{
		if(super.isAdded())
		{
			// The dialog is built once and reused on later calls. Cancelling is turned off, so
			// only hideLoading closes it.
			if(this.loadingDialog == null)
			{
				this.loadingDialog = AppUtils2.showProgressDialog(this.activity);
				this.loadingDialog.setCancelable(false);
			}
			this.loadingDialog.show();
		}
	}

	public void hideLoading()
	{
		// Acts only when the fragment is attached and the dialog is showing, so repeated calls or
		// a call before showLoading do nothing.
		if(super.isAdded() && this.loadingDialog != null && this.loadingDialog.isShowing()) this.loadingDialog.dismiss();
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		// Must come after the start call, because overridePendingTransition applies to the
		// transition that was just requested.
		this.applySlideTransition();
	}

	protected void applySlideTransition()
	{
		super.getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
	}
}
