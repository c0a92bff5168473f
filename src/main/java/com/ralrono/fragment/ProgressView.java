/*
 * Shows a full-screen progress layout and, after ApiKeys.timeoutMillis, swaps its message to the
 * menu loading text.
 */
package com.ralrono.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.utils.ApiKeys;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressView extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_progressbar, container, false);
		final TextView message = (TextView) view.findViewById(R.id.tv_msg);
		RelativeLayout progressBar = (RelativeLayout) view.findViewById(R.id.progress_layout);
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		progressBar.setVisibility(View.VISIBLE);
		// after the delay the message switches to the menu loading text
		Timer timer = new Timer();
		// The timer runs its task on a background thread, so the text change is posted to the UI
		// thread and applied only if the fragment is still attached.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isAdded()) {
								message.setText(getString(R.string.MSG_PROGRESS_MENU));
							}
						}
					});
				}
			}
		}, ApiKeys.timeoutMillis);
		return view;
	}

}
