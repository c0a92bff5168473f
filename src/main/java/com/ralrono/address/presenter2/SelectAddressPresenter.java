/*
 * Presents the saved addresses as a pickable list and returns the user's choice to the calling
 * activity. restoreState reads the address list and flags from the fragment arguments, builds the
 * adapter items and hands the adapter to the view. openAddAddress starts QuickView for a result.
 * handleActivityResult passes that result straight back through the host activity and finishes it.
 * Picking a row in the adapter calls onAddressSelected, which finishes the host with RESULT_OK and
 * the chosen address.
 */
package com.ralrono.address.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrono.QuickView;
import com.ralrono.address.adapter.LocationAddressAdapter;
import com.ralrono.address.presenter.SelectAddressContract;
import com.ralrono.common.base.Placeholder;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.location.model.Address;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

public class SelectAddressPresenter extends BasePresenter<SelectAddressContract.View2>
        implements LocationAddressAdapter.OnLocationAddressClickListener {

  /**
   * Adapter contents: the addresses first, then two Placeholder entries; the adapter receives this
   * same list instance.
   */
  private ArrayList<Object> items = new ArrayList<>();
  private ArrayList<Address> addresses = new ArrayList<>();
  private String companyId;
  private boolean giftAMeal;

  protected SelectAddressPresenter(SelectAddressContract.View2 view) {
    super(view);
  }

  /**
   * With null arguments, addresses stays the initial empty list, so items ends up holding only the
   * two placeholders.
   */
  public void restoreState(Bundle savedInstanceState, Bundle arguments) {

    if (arguments != null) {
      addresses = arguments.getParcelableArrayList("list");
      companyId = arguments.getString("company_id", "0");
      giftAMeal = arguments.getBoolean("gift_a_meal", false);

      final String headerTitle = arguments.getString("HeaderTitle", "");
      // The match ignores case; in SelectAddressFragment refreshList hides the add-new-address
      // row.
      if (headerTitle.equalsIgnoreCase("Select Address")) {
        view.refreshList();
      }
    }

    // Example: three addresses give five items, with the placeholders at positions 3 and 4.
    items.addAll(addresses);
    items.add(new Placeholder());
    items.add(new Placeholder());

    view.setAdapter(new LocationAddressAdapter(view.getHostActivity(), items, this));
  }

  /**
   * Only request codes 11 and 107 are handled and other codes are ignored; the result code and
   * data, including null data, are passed on unchanged apart from the added request-code extra.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 11:
      case 107: {
        if (data != null) {
          data.putExtra("add_address_request_code", requestCode);
        }
        view.getHostActivity().setResult(resultCode, data);
        view.getHostActivity().finish();
        break;
      }
    }
  }

  /**
   * Called from SelectAddressFragment.onDestroyView.
   */
  public void onStop() {
    dispose();
  }

  /**
   * A companyId of "0" (also the default when the argument is absent) uses request code 11 with no
   * company extra; any other value uses 107 and sends company_id. If arguments were null,
   * companyId is null, the comparison throws, and the exception is only logged, so no screen
   * opens.
   */
  public void openAddAddress() {
    try {
      Intent intent = new Intent(view.getHostActivity(), QuickView.class);
      if (companyId.equalsIgnoreCase("0")) {
        intent.putExtra("QuickView", 11);
        intent.putExtra("isGiftAMeal", giftAMeal);
        view.getFragment().startActivityForResult(intent, 11);
      } else {
        intent.putExtra("QuickView", 107);
        intent.putExtra("company_id", String.valueOf(companyId));
        intent.putExtra("isGiftAMeal", giftAMeal);
        view.getFragment().startActivityForResult(intent, 107);
      }
    } catch (Exception exception) {
      Logger.logException(getClass().getName(), String.valueOf(exception.getMessage()),
          exception);
    }
  }

  /**
   * Called by LocationAddressAdapter when a row is picked; the address goes back under the
   * "address" extra.
   */
  @Override
  public void onAddressSelected(Address address) {
    Intent intent = new Intent();
    intent.putExtra("address", address);
    view.getHostActivity().setResult(Activity.RESULT_OK, intent);
    view.getHostActivity().finish();
  }
}
