/*
 * Fragment that shows the address picker using a SelectAddressPresenter, injected in onCreate
 * through the Dagger component. onViewCreated binds the widgets and then lets the presenter
 * restore its state from the arguments, which installs the list adapter. Clicks on the
 * add-new-address row and activity results are passed to the presenter, which may finish the host
 * activity. onDestroyView lets the presenter release its resources.
 */
package com.ralrono.address.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.address.di.DaggerSelectAddressComponent;
import com.ralrono.address.di.SelectAddressModule;
import com.ralrono.address.presenter.SelectAddressContract;
import com.ralrono.address.presenter2.SelectAddressPresenter;

public class SelectAddressFragment extends Fragment implements View.OnClickListener,
    SelectAddressContract.View2 {

  /**
   * Assigned by SelectAddressFragmentMembersInjector during the injection in onCreate.
   */
  protected SelectAddressPresenter presenter;
  private RecyclerView recyclerView;
  private View addNewAddressView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DaggerSelectAddressComponent.builder()
        .setAppComponent(RalronoApp.getInstance().getAppComponent())
        .setModule(new SelectAddressModule(this))
        .build().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_select_address, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    // restoreState calls setAdapter and may call refreshList, so recyclerView and
    // addNewAddressView must already be set.
    presenter.restoreState(savedInstanceState, getArguments());
  }

  private void initViews(View view) {

    view.findViewById(R.id.tvBottomSheetHeader).setVisibility(View.GONE);

    addNewAddressView = view.findViewById(R.id.tvAddNewAddress);
    addNewAddressView.setOnClickListener(this);

    recyclerView = view.findViewById(R.id.recyclerview);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    // With nested scrolling off, the list scrolls together with its parent instead of on its own.
    recyclerView.setNestedScrollingEnabled(false);

    // The close icon is set only on an AppCompatActivity that has a support action bar.
    if (getActivity() instanceof AppCompatActivity) {
      final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

      if (actionBar != null) {
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvAddNewAddress: {
        presenter.openAddAddress();
        break;
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request codes 11 and 107, the presenter sets the host activity's result and finishes it.
    presenter.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public Fragment getFragment() {
    return this;
  }

  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    recyclerView.setAdapter(adapter);
  }

  /**
   * Hides the add-new-address row; the presenter calls this when the header title argument is
   * "Select Address".
   */
  @Override
  public void refreshList() {
    addNewAddressView.setVisibility(View.GONE);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The presenter's onStop disposes its resources, so it must not be used after the view is
    // gone.
    presenter.onStop();
  }

  @Override
  public Activity getHostActivity() {
    return super.getActivity();
  }
}
