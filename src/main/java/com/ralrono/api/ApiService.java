/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method pairs an HTTP verb and a
 * path relative to the base URL with annotated parameters, and returns an RxJava Observable of the
 * parsed response type. Most callers pass a shared query map next to the endpoint's own @Query
 * values, or a Gson JsonObject as the body. No request is sent until a caller subscribes, so
 * threading and disposal are the caller's job, as HomePresenter shows with subscribeOn, observeOn
 * and a CompositeDisposable.
 */
package com.ralrono.api;

import com.google.gson.JsonObject;
import com.ralrono.address.response.AddressResponse;
import com.ralrono.cart.model.CartAlert;
import com.ralrono.cart.model.CartSummary;
import com.ralrono.cart.model.CouponsResponse;
import com.ralrono.cart.model.DeliveryTimeInfo;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.corporate.model.CompaniesResponse;
import com.ralrono.corporate.model.CompanyDetailsResponse;
import com.ralrono.corporate.model.CompanyResponse;
import com.ralrono.corporate.model.CorporateDetailsResponse;
import com.ralrono.dailymenu.model.HomeResponse;
import com.ralrono.dailymenu.model.MenuResponse;
import com.ralrono.dailymenu.model.UserSettingsResponse;
import com.ralrono.location.model.AddressesResponse;
import com.ralrono.location.model.LocalityResponse;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.order.model.TrackedOrderResponse;
import com.ralrono.order.model.UpcomingOrderHistoriesResponse;
import com.ralrono.payment.model.AdditionalParametersResponse;
import com.ralrono.payment.model.CodExactChangeOptions;
import com.ralrono.payment.model.CreateOrderApiResponse;
import com.ralrono.payment.model.PaymentGatewayResponseWrapper;
import com.ralrono.payment.model.PaymentMethodsResponse;
import com.ralrono.productpage.model.Dish;
import com.ralrono.productpage.model.StoreItemsResponse;
import com.ralrono.splashscreen.model.AppSettingsHolder;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {


    /**
     * The JsonObject is sent as the body in whatever shape the caller built it, so the caller
     * alone decides which fields the sign-in carries.
     */
    @POST("users/sign_in.json")
    Observable<LoginResponse> signIn(@Body JsonObject requestBody);

    @POST("api/users.json")
    Observable<ApiResponse> registerUser(@Body JsonObject requestBody);

    @POST("api/v1/users.json")
    Observable<LoginResponse> createUser(@Body JsonObject requestBody);

    @GET("api/users/generate_login_otp.json")
    Observable<ApiResponse> generateLoginOtp(@QueryMap Map<String, String> queryMap, @Query("mobile_number") String mobileNumber);

    @GET("api/users/generate_forgot_password_otp.json")
    Observable<ApiResponse> generateForgotPasswordOtp(@QueryMap Map<String, String> queryMap, @Query("mobile_number") String mobileNumber);

    @GET("api/users/otp_confirmation.json")
    Observable<LoginResponse> confirmOtp(@QueryMap Map<String, String> queryMap, @Query("mobile_number") String mobileNumber, @Query("otp") String otp, @Query("forgot_password_page") Boolean forgotPasswordPage);

    @PUT("api/users/change_password_with_otp.json")
    Observable<LoginResponse> changePasswordWithOtp(@Body JsonObject requestBody);

    /**
     * HomePresenter passes null for localitySpecific, which leaves locality_specific out of the
     * request entirely.
     */
    @GET("api/users/{user_id}/addresses.json")
    Observable<AddressesResponse> getUserAddresses(@Path("user_id") String userId, @Query("locality_specific") Boolean localitySpecific, @QueryMap Map<String, String> queryMap);

    @POST("api/users/{user_id}/addresses.json")
    Observable<AddressResponse> createUserAddress(@Path("user_id") String userId, @Body JsonObject requestBody);

    @PUT("api/users/{user_id}/addresses/{address_id}.json")
    Observable<ApiResponse> updateUserAddress(@Path("user_id") String userId, @Path("address_id") String addressId, @Body JsonObject requestBody);

    @HTTP(method = "DELETE", path = "api/users/{user_id}/addresses/{address_id}.json", hasBody = true)
    Observable<ApiResponse> deleteUserAddress(@Path("user_id") String userId, @Path("address_id") String addressId, @Body JsonObject requestBody);

    @POST("api/corporates/create_corporate_address.json")
    Observable<AddressResponse> createCompanyAddress(@Body JsonObject requestBody);

    @PUT("api/users/{user_id}/change_password.json")
    Observable<ApiResponse> changePassword(@Path("user_id") String userId, @Body JsonObject requestBody);

    /**
     * Latitude and longitude are primitive doubles, so both are always sent and a caller cannot
     * leave them out.
     */
    @GET("api/v1/localities/get_service_area_locality.json")
    Observable<LocalityResponse> getServiceAreaLocality(@Query("latitude") double latitude, @Query("longitude") double longitude, @QueryMap Map<String, String> queryMap);

    @GET("api/v1/settings.json")
    Observable<AppSettingsHolder> getSettings(@QueryMap Map<String, String> queryMap);

    @GET("api/v1/settings/user_settings.json")
    Observable<UserSettingsResponse> getUserSettings(@QueryMap Map<String, String> queryMap);

    @GET("api/v1/shops/shops_new.json")
    Observable<MenuResponse> getShopsNew(@QueryMap Map<String, String> queryMap);

    /**
     * The date, shop id and pre_store_item_count are passed as strings; a null for any of them
     * omits that parameter.
     */
    @GET("api/v1/store_items.json")
    Observable<HomeResponse> getStoreItems(@QueryMap Map<String, String> queryMap, @Query("date_available") String dateAvailable, @Query("shop_id") String shopId, @Query("pre_store_item_count") String preStoreItemCount);

    @GET("api/store_items/{store_item_id}.json")
    Observable<Dish> getStoreItem(@Path("store_item_id") String storeItemId, @QueryMap Map<String, String> queryMap);

    /**
     * The dailymenu StoreItemsResponse is written fully qualified because the productpage class
     * with the same simple name is imported for the meal-suggestion methods.
     */
    @GET("api/v1/store_items/autocomplete.json")
    Observable<com.ralrono.dailymenu.model.StoreItemsResponse> autocompleteStoreItems(@QueryMap Map<String, String> queryMap);

    /**
     * cart_value, multi_meal_order and cart_meal_type_id are primitive ints and always sent, while
     * the two boxed Boolean flags can be left out by passing null.
     */
    @GET("api/orders/get_payment_methods.json")
    Observable<PaymentMethodsResponse> getPaymentMethods(@Query("cart_value") int cartValue, @Query("max_order_value_limit_check") Boolean maxOrderValueLimitCheck, @Query("multi_meal_order") int multiMealOrder, @Query("gifted") Boolean gifted, @Query("cart_meal_type_id") int cartMealTypeId, @QueryMap Map<String, String> queryMap);

    /**
     * The upper-case parameter names are sent exactly as written, and Retrofit URL-encodes each
     * value, so a callback URL can be passed unescaped.
     */
    @GET("api/orders/paytm_additional_parameters.json")
    Observable<AdditionalParametersResponse> getPaytmAdditionalParameters(@Query("TXN_AMOUNT") String txnAmount, @Query("ORDER_ID") String orderId, @Query("promo_id") String promoId, @Query("CALLBACK_URL") String callbackUrl, @Query("CUST_ID") String custId, @QueryMap Map<String, String> queryMap);

    @GET("api/orders/get_cod_exact_change_options.json")
    Observable<CodExactChangeOptions> getCodExactChangeOptions(@Query("cart_value") int cartValue, @QueryMap Map<String, String> queryMap);

    @GET("api/v1/food_items/{food_item_id}/product_page_meal_suggestions.json")
    Observable<StoreItemsResponse> getMealSuggestions(@Path("food_item_id") String foodItemId, @QueryMap Map<String, String> queryMap);

    @GET("api/store_items/meal_suggestion_items.json")
    Observable<StoreItemsResponse> getMealSuggestionItems(@Query("date") String date, @Query("meal_type_id") String mealTypeId, @Query("cart") String cart, @QueryMap Map<String, String> queryMap);

    @POST("api/v1/users/{user_id}/orders.json")
    Observable<CreateOrderApiResponse> createOrder(@Path("user_id") String userId, @Body JsonObject requestBody);

    @GET("api/get_order_payment_gateway_response.json")
    Observable<PaymentGatewayResponseWrapper> getOrderPaymentGatewayResponse(@Query("parent_order_id") String parentOrderId, @QueryMap Map<String, String> queryMap);

    @GET("api/orders/{order_id}/track_order.json")
    Observable<TrackedOrderResponse> trackOrder(@Path("order_id") String orderId, @QueryMap Map<String, String> queryMap);

    @POST("api/v1/users/{user_id}/coupons/apply.json")
    Observable<CartSummary> applyCoupon(@Path("user_id") String userId, @Body JsonObject requestBody);

    @GET("api/v1/users/{user_id}/coupons.json")
    Observable<CouponsResponse> getUserCoupons(@Path("user_id") String userId, @QueryMap Map<String, String> queryMap);

    /**
     * Both cart checks post a JsonObject and parse the reply as a CartAlert; they differ only in
     * path.
     */
    @POST("api/validate_cart_menu_items.json")
    Observable<CartAlert> validateCartMenuItems(@Body JsonObject requestBody);

    @POST("api/validate_cart.json")
    Observable<CartAlert> validateCart(@Body JsonObject requestBody);

    @PUT("api/orders/{parent_id}/update_parent_order_status.json")
    Observable<ApiResponse> updateParentOrderStatus(@Path("parent_id") String parentId, @Body JsonObject requestBody);

    /**
     * Delivery slots are requested with POST, so their input goes in the JsonObject body rather
     * than the query string.
     */
    @POST("api/delivery_time_slots.json")
    Observable<DeliveryTimeInfo> getDeliveryTimeSlots(@Body JsonObject requestBody);

    @GET("api/orders/order_history.json")
    Observable<UpcomingOrderHistoriesResponse> getOrderHistory(@QueryMap Map<String, String> queryMap);

    @POST("api/orders/{order_id}/submit_order_review.json")
    Observable<ApiResponse> submitOrderReview(@Path("order_id") String orderId, @Body JsonObject requestBody);

    @GET("api/v1/food_items/get_item.json")
    Observable<Dish> getDishItem(@QueryMap Map<String, String> queryMap);

    @GET("api/corporates/corporate_details.json")
    Observable<CorporateDetailsResponse> getCorporateDetails(@QueryMap Map<String, String> queryMap);

    @POST("api/corporates/company_registration_request.json")
    Observable<CompanyResponse> registerCorporate(@Body JsonObject requestBody);

    @GET("api/corporates/companies_list.json")
    Observable<CompaniesResponse> getCompaniesList(@QueryMap Map<String, String> queryMap);

    @GET("api/corporates/company_details.json")
    Observable<CompanyDetailsResponse> getCompanyDetails(@Query("company_id") String companyId, @QueryMap Map<String, String> queryMap);

    /**
     * Returns the corporate package's AddressResponse, written fully qualified because
     * com.ralrono.address.response.AddressResponse is already imported for createUserAddress and
     * createCompanyAddress.
     */
    @POST("api/corporates/{company_id}/create_address.json")
    Observable<com.ralrono.corporate.model.AddressResponse> createCorporateAddress(@Path("company_id") String companyId, @Body JsonObject requestBody);
}
