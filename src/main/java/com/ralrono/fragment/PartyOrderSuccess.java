/*
 * Shows the confirmation screen after a party order succeeds. The server message and header title
 * arrive as arguments, and an optional banner is loaded with Picasso from the
 * party_order_image_url preference. onResume rebuilds the action bar with a close icon and a
 * custom title view. The button finishes the host activity with RESULT_OK and a data extra of
 * success.
 */
package com.ralrono.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

public class PartyOrderSuccess extends Fragment implements View.OnClickListener {
	private String headerTitle;
	/**
	 * Never assigned here; it relies on the injection in onCreate running before onCreateView uses
	 * it.
	 */
	Picasso picasso;
	private final String logTag = getClass().getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RalronoApp.getInstance().getAppComponent().inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.party_order_success, container, false);
		ImageView nImageView = (ImageView) rootView.findViewById(R.id.image);
		TextView btnDailyMenu = (TextView) rootView.findViewById(R.id.btn_daily_menu);
		btnDailyMenu.setOnClickListener(this);
		TextView title = (TextView) rootView.findViewById(R.id.title_party_order);
		AppUtils2.applyImageLayout(nImageView, getActivity());
		// The image is only requested when a URL is stored; otherwise the view keeps its layout
		// default.
		if (AppUtils2.isValidText(AppPreferences.getInstance(getActivity()).getString("party_order_image_url"))) {
			picasso.load(AppPreferences.getInstance(getActivity()).getString("party_order_image_url")).into(nImageView);
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			headerTitle = bundle.getString("HeaderTitle");
			// data holds the server message that PartyOrderForm passes on success.
			title.setText(bundle.getString("data"));
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateActionBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_daily_menu:
				Intent intent = new Intent();
				intent.putExtra("data", "success");
				// Sets the result before finish so the caller receives RESULT_OK with data set to
				// success.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				break;
			default:
				break;
		}
	}

	public void updateActionBar() {
		// Requires the host to be an AppCompatActivity with a support action bar.
		android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// setDisplayOptions replaces the whole option set, so the custom-view flag has to be
		// enabled after it.
		actionBar.setDisplayOptions(4);
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService("layout_inflater");
		View actionBarView = inflator.inflate(R.layout.actionbar_customview_white, null);
		TextView tv = (TextView) actionBarView.findViewById(R.id.view_actionbar_title);
		// headerTitle stays null when no arguments were given, leaving the title empty.
		tv.setText(headerTitle);
		actionBar.setCustomView(actionBarView);
	}
}
