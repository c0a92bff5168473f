/*
 * Backs the saved-address list. onCreate wraps the presenter's own addresses list in an
 * AddressAdapter and loads it, and each later load clears and refills that same list in place
 * before notifying the adapter. The presenter is also the adapter's action listener: edit taps
 * launch the form with QuickView 13, and delete taps go through a confirmation dialog to the
 * delete call. Successful add or edit results and successful deletions each trigger a reload after
 * 600 ms. Request Disposables go to the base presenter and are cancelled in onDestroy.
 */
package com.ralrono.address.presenter2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.address.adapter.AddressAdapter;
import com.ralrono.address.presenter.AddressListContract;
import com.ralrono.api.ApiService;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.AddressesResponse;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;

public class AddressListPresenter extends BasePresenter<AddressListContract.View2> implements AddressAdapter.OnAddressActionListener {

    protected ApiService apiService;
    protected AppPreferences prefs;
    private AddressAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is only mutated in place (clear, addAll) and
     * followed by notifyDataSetChanged. Assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    protected AddressListPresenter(AddressListContract.View2 view) {
        super(view);
    }

    @Override public void onCreate(Bundle savedInstanceState, Bundle extras) {
        if (extras != null) {
            // The "HeaderTitle" extra is handed to view.showError; a missing key passes null.
            view.showError(extras.getString("HeaderTitle"));
        }
        // The adapter exists before the first load starts, so every response has an adapter to
        // notify.
        adapter = new AddressAdapter(view.getHostActivity(), addresses, this);
        view.setAdapter(adapter);
        loadAddresses();
    }

    @Override public void onPause() {
        view.showProgress();
    }

    @Override public void onDestroy() {
        dispose();
    }

    /**
     * Only RESULT_OK results matter, and codes 11 and 13 are the ones used by openAddAddress and
     * onEditAddress. Each shows its message and reloads after 600 ms through a Handler bound to
     * the calling thread's Looper. The isAdded check skips both when the fragment is gone.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 11:    // if adding address was successful, load the addresses again
                        if (view.isAdded()) {
                            view.showMessage("Address created successfully!");
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    loadAddresses();
                                }
                            }, 600);
                        }
                        break;
                    case 13: {
                        if (view.isAdded()) {
                            view.showMessage("Address updated successfully!");
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    loadAddresses();
                                }
                            }, 600);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the form for a new address with request code 11, which onActivityResult matches. The
     * pin code extras are sent as empty strings.
     */
    public void openAddAddress() {
        Intent addressIntent = new Intent(view.getHostActivity(), QuickView.class);
        addressIntent.putExtra("QuickView", 11);
        addressIntent.putExtra("pinCode", "");
        addressIntent.putExtra("pinCodeName", "");
        view.startActivityForResult(addressIntent, 11);
    }

    private void loadAddresses() {
        // view.refreshList runs before the request; the response then replaces the list contents.
        view.refreshList();
        apiService.getUserAddresses(prefs.getString("UserId"), null, AppUtils2.addCommonParamsFromPrefs(prefs, null, "api/users/{user_id}/addresses.json"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<AddressesResponse>() {
            @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            @Override public void onNext(AddressesResponse data) {
                if (view.isAdded()) {
                    view.showProgress();
                    // The list is cleared before the success check. A failed or empty response
                    // leaves an empty list and calls finishView, and only a successful non-empty
                    // one calls hideProgress.
                    addresses.clear();
                    if (data.isSuccess() && data.addresses != null && !data.addresses.isEmpty()) {
                        addresses.addAll(data.addresses);
                        view.hideProgress();
                    } else {
                        view.finishView();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override public void onError(Throwable e) {
                if (view.isAdded()) {
                    view.showProgress();
                    // A failed load shows the internet error text in an error dialog.
                    AppUtils2.showErrorDialogWithFinish(view.getHostActivity().getString(R.string.MSG_INTENET_ERROR), view.getHostActivity(), false);
                }
            }

            @Override public void onComplete() {

            }
        });
    }

    /**
     * Request code 13 and the Address under "data" are the same extras the form presenter's edit
     * branch reads.
     */
    @Override public void onEditAddress(Address address) {
        Intent editIntent = new Intent(view.getHostActivity(), QuickView.class);
        editIntent.putExtra("QuickView", 13);
        editIntent.putExtra("data", address);
        view.startActivityForResult(editIntent, 13);

    }

    @Override public void onDeleteAddress(final Address address) {
        if (view.isAdded()) {
            DialogInterface.OnClickListener actionHandler = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteAddress(address);
                }
            };
            // Only the dialog's confirm action calls deleteAddress.
            AppUtils2.showConfirmDialog(view.getHostActivity(), "Delete Address", "Are you sure you want to delete address?", actionHandler);
        }
    }

    /**
     * The address id goes into the path, so address.addressDetails must be non-null.
     */
    private void deleteAddress(final Address address) {
        view.refreshList();
        apiService.deleteUserAddress(prefs.getString("UserId"),
                address.addressDetails.addressId + "",
                AppUtils2.addCommonGsonParamsFromPrefs(prefs, null, "api/users/{user_id}/addresses/{address_id}.json"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<ApiResponse>() {
            @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            @Override public void onNext(ApiResponse data) {
                if (view.isAdded()) {
                    view.showProgress();
                    // On success the server's message is shown and the list reloads after 600 ms.
                    // A failure or error only shows text through view.showTitle and leaves the
                    // list as it is.
                    if (data.isSuccess()) {
                        view.showMessage(data.message);
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                loadAddresses();
                            }
                        }, 600);
                    } else {
                        view.showTitle(data.message + "");
                    }
                }
            }

            @Override public void onError(Throwable e) {
                if (view.isAdded()) {
                    view.showProgress();
                    view.showTitle(view.getHostActivity().getString(R.string.internet_error_msg));
                }
            }

            @Override public void onComplete() {

            }
        });

    }
}
