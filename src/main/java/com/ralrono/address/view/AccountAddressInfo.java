/*
 * Fragment that shows the saved addresses in a RecyclerView driven by an injected
 * AddressListPresenter. onCreate runs the Dagger component to set the presenter, and onViewCreated
 * binds the widgets before handing the saved state and arguments to the presenter. The fragment
 * forwards activity results, onStop and onDestroyView to the presenter. The presenter drives the
 * screen back through the View2 methods: a lazily built progress dialog, an empty-state layout and
 * status messages routed to whichever host activity type is present. The add buttons only delegate
 * to the presenter.
 */
package com.ralrono.address.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.address.di.AccountAddressInfoModule;
import com.ralrono.address.di.DaggerAccountAddressInfoComponent;
import com.ralrono.address.presenter.AddressListContract;
import com.ralrono.address.presenter2.AddressListPresenter;
import com.ralrono.utils.AppUtils2;

/**
 * Fragment listing the saved addresses.
 */

public class AccountAddressInfo extends Fragment implements View.OnClickListener, AddressListContract.View2 {

  /**
   * Set by AccountAddressInfoMembersInjector, so it cannot be private.
   */
  protected AddressListPresenter presenter;
  private RecyclerView recyclerView;

  /**
   * Built on the first refreshList call and reused afterwards; it stays null until then.
   */
  private Dialog progressDialog;
  private RelativeLayout emptyView;

  /**
   * Injection has to finish here, before onViewCreated uses the presenter.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DaggerAccountAddressInfoComponent.builder().setAppComponent(RalronoApp.
        getInstance().getAppComponent()).setModule(new AccountAddressInfoModule(this)).build().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_address_info, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    // initViews runs first because callbacks such as setAdapter and hideProgress use the fields it
    // assigns.
    presenter.onCreate(savedInstanceState, getArguments());
  }

  private void initViews(View view) {
    emptyView = view.findViewById(R.id.defult_view);
    view.findViewById(R.id.btn_goto).setOnClickListener(this);
    view.findViewById(R.id.fab).setOnClickListener(this);
    recyclerView = view.findViewById(R.id.rv_addresses);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

  }

  /**
   * Results from screens started by this fragment go to the presenter unchanged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onStop() {
    super.onStop();
    presenter.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    presenter.onDestroy();
  }

  /**
   * The two host types take the message in different argument positions; any other host shows
   * nothing.
   */
  @Override
  public void showError(String errorMessage) {

    if (getActivity() instanceof QuickView) {
      ((QuickView) getActivity()).showMessage(errorMessage, false);

    } else if (getActivity() instanceof HomeActivity) {
      ((HomeActivity) getActivity()).showMessage(false, errorMessage);
    }
  }

  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    recyclerView.setAdapter(adapter);

  }

  /**
   * Dismisses the dialog rather than showing it, and only when the fragment is attached and the
   * dialog is visible.
   */
  @Override
  public void showProgress() {
    if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void showMessage(String successMessage) {
    if (getActivity() instanceof HomeActivity) {
      ((HomeActivity) getActivity()).showStatusMessage("success", successMessage);

    } else if (getActivity() instanceof QuickView) {
      ((QuickView) getActivity()).showStatusMessage("success", successMessage);
    }
  }

  /**
   * Hides the empty-state layout; finishView is the method that shows it.
   */
  @Override
  public void hideProgress() {
    emptyView.setVisibility(View.GONE);
  }

  @Override
  public void finishView() {
    emptyView.setVisibility(View.VISIBLE);
  }

  /**
   * Creates a non-cancelable progress dialog once and shows it if it is hidden; when the fragment
   * is not added, nothing happens.
   */
  @Override
  public void refreshList() {
    if (isAdded()) {
      if (progressDialog == null) {
        progressDialog = AppUtils2.showProgressDialog(getActivity());
        progressDialog.setCancelable(false);
      }

      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    }
  }

  /**
   * The text is shown with the "error" status style in both host types.
   */
  @Override
  public void showTitle(String headerTitle) {
    if (getActivity() instanceof HomeActivity) {
      ((HomeActivity) getActivity()).showStatusMessage("error", headerTitle);

    } else if (getActivity() instanceof QuickView) {
      ((QuickView) getActivity()).showStatusMessage("error", headerTitle);
    }
  }

  /**
   * Both the empty-state button and the floating button open the add-address flow.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_goto:
      case R.id.fab: {
        presenter.openAddAddress();
        break;
      }
    }
  }

  @Override
  public Activity getHostActivity() {
    return super.getActivity();
  }
}
