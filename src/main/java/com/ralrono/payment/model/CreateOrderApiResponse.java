/*
 * Holds the result of placing an order. Gson fills it from named JSON keys, and it is Parcelable
 * so it can pass between Android components. The parcel constructor and writeToParcel must handle
 * the same fields in the same order: id, orders, payment components, net amount, confirmation
 * link, then the three extra fields. Nested orders and payment components travel through their own
 * CREATOR objects.
 */
package com.ralrono.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.cart.model.CartAlert;
import com.ralrono.cart.model.PaymentComponent;

import java.util.ArrayList;

public class CreateOrderApiResponse extends CartAlert implements Parcelable {
    @Expose
    @SerializedName("id")
    public int createOrderId;
    @Expose
    @SerializedName("orders")
    public ArrayList<Order> orders;
    @Expose
    @SerializedName("payment_components")
    public ArrayList<PaymentComponent> paymentComponents;
    @Expose
    @SerializedName("net_amount")
    public int netAmount;
    @Expose
    @SerializedName("order_confirmation_web_view_link")
    public String orderConfirmationWebViewLink;
    public int extraCount;
    public String extraText;
    public String extraInfo;

    /**
     * Android uses this to rebuild instances from a parcel; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Parcelable.Creator<CreateOrderApiResponse> CREATOR = new Parcelable.Creator<CreateOrderApiResponse>() {
        @Override
        public CreateOrderApiResponse createFromParcel(Parcel in) {
            return new CreateOrderApiResponse(in);
        }

        @Override
        public CreateOrderApiResponse[] newArray(int size) {
            return new CreateOrderApiResponse[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them. Swapping any two reads would
     * assign data to the wrong fields, for example reading an int where a string was written.
     */
    protected CreateOrderApiResponse(Parcel in) {
        super();

        createOrderId = in.readInt();

        // createTypedArrayList returns null when writeTypedList was given a null list, so a null
        // orders list stays null after the round trip.
        orders = in.createTypedArrayList(Order.CREATOR);

        paymentComponents = in.createTypedArrayList(PaymentComponent.CREATOR);

        netAmount = in.readInt();

        orderConfirmationWebViewLink = in.readString();

        extraCount = in.readInt();
        extraText = in.readString();
        extraInfo = in.readString();

    }

    /**
     * No-argument constructor, used by Gson and by code that builds the response directly.
     */
    public CreateOrderApiResponse() {
        super();
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Writes only the fields declared in this class, and the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(createOrderId);

        dest.writeTypedList(orders);

        dest.writeTypedList(paymentComponents);

        dest.writeInt(netAmount);

        dest.writeString(orderConfirmationWebViewLink);

        dest.writeInt(extraCount);
        dest.writeString(extraText);
        dest.writeString(extraInfo);
    }
}
