/*
 * Shows a payment gateway page in a WebView and reports its outcome to the caller. onCreate reads
 * the target URL and form fields from the launching intent, or from saved state after recreation,
 * and posts them as a form body. A WebViewClient checks each finished page against known success
 * and failure addresses and finishes with a JSON result. The gateway is picked from text in the
 * URL, and it decides whether a JavaScript bridge is added and what a cancel returns. The payment
 * id field is shared by the bridge, the page handler, the cancel dialog and saved state.
 */
package com.ralrono;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWebView extends Activity {

	private final String tag = PaymentWebView.this.getClass()
			.getSimpleName();
	/**
	 * Starts empty; only the PayU bridge or restored state sets it, so MobiKwik flows and early
	 * cancels report an empty id.
	 */
	public String paymentId = "";
	private String postData = "";
	/**
	 * Either "payu", "mobikwik" or empty when the URL matches neither; it is set in onCreate and
	 * is not saved in the Bundle.
	 */
	private String url = "";
	private String gateway = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set Window Features
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Set content view layout
		setContentView(R.layout.view_webview);

		if (savedInstanceState == null) {
			final Bundle intentExtras = getIntent().getExtras();
			// The launching intent must carry extras, or getString is called on null.
			url = intentExtras.getString("url","");

			Serializable serializable = intentExtras.getSerializable("data");

			// Without form data there is nothing to post, so the caller gets RESULT_CANCELED at
			// once, with an empty id.
			if(serializable == null){
				Intent intent = new Intent();
				intent.putExtra("data",paymentId);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				return;
			}

			// The "data" extra must be a HashMap<String,String>; any other Serializable type
			// throws ClassCastException here.
			HashMap<String,String> postDataMap = (HashMap<String,String>)serializable;

			// build the form body as key=value pairs joined by '&'
			StringBuilder builder = new StringBuilder();
			// HashMap gives no key order, so pairs may be posted in any order. Keys and values are
			// percent-encoded and joined, e.g. {a=1, b=2} gives "a=1&b=2&".
			for(String key:postDataMap.keySet()){
				builder.append(Uri.encode(key)).append("=").append(Uri.encode(postDataMap.get(key))).append("&");
			}

			postData = "";
			if(builder.length()>0){
				// Drops the trailing '&', so "a=1&b=2&" becomes "a=1&b=2"; an empty map leaves an
				// empty body.
				postData = builder.substring(0,builder.length()-1);
			}

		} else {
			// These keys are the ones onSaveInstanceState writes, so the form body and id survive
			// recreation without the intent.
			final Bundle intentExtras = savedInstanceState;
			url = intentExtras.getString("url","");
			postData = intentExtras.getString("values","");
			paymentId = intentExtras.getString("payment_id","");

		}

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pg_bar);

		// Substring tests on the whole URL; the first match wins, and a URL with neither leaves
		// gateway empty with no bridge and no message.
		if(url.contains("payu.in")){
			gateway = "payu";
			AppUtils2.showMessage("Please wait, redirecting to PayU!", this);
		}
		else if(url.contains("mobikwik.com")){
			gateway = "mobikwik";
			AppUtils2.showMessage("Please wait, redirecting to MobiKwik!", this);
		}

		final WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		// enables pinch zoom
		webView.getSettings().setBuiltInZoomControls(true);

		// set user agent
		webView.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		webView.getSettings().setDomStorageEnabled(true);

		if(gateway.equalsIgnoreCase("payu")){
			// Pages loaded in this WebView can call PayUMoney.success(...) from JavaScript, and
			// that call updates paymentId before the success or failure page loads.
			webView.addJavascriptInterface(new PayUJsBridge(), "PayUMoney");
		}

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so the page stays blank instead of
				// showing the content.
				handler.cancel();
			}

			// finishes with a result once a gateway success or failure page has loaded
			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar.setVisibility(View.GONE);

				// PayU outcomes need an exact, case-insensitive URL match, so a query string or
				// trailing slash stops a match. Both success and failure return RESULT_OK; the
				// caller tells them apart by the JSON "status".
				if (url.equalsIgnoreCase("https://www.payumoney.com/mobileapp/payumoney/success.php")) {

                    JSONObject responseJson = new JSONObject();
                    try{
                        responseJson.put("status","Success");
                        responseJson.put("paymentId",paymentId);
                        responseJson.put("message","Request Successful");
                    }catch(JSONException ex){
                        Logger.error(tag,String.valueOf(ex.getMessage()),ex);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("data",responseJson.toString());
					PaymentWebView.this.setResult(Activity.RESULT_OK,intent);
					PaymentWebView.this.finish();

				}
				else if (url.equalsIgnoreCase("https://www.payumoney.com/mobileapp/payumoney/failure.php")) {

					JSONObject responseJson = new JSONObject();
					try{
						responseJson.put("status","Failed");
						responseJson.put("paymentId",paymentId);
						responseJson.put("message","Transaction failed");
					}catch(JSONException ex){
						Logger.error(tag,String.valueOf(ex.getMessage()),ex);
					}

					Intent intent = new Intent();
					intent.putExtra("data",responseJson.toString());
					PaymentWebView.this.setResult(Activity.RESULT_OK,intent);
					PaymentWebView.this.finish();

				}
				else if (url.startsWith("https://www.ralrono.com/orders/mobikwik_pay_status") && url.contains("payment_status=success")) {

					JSONObject responseJson = new JSONObject();
					try{
						responseJson.put("status","Success");
						responseJson.put("message","Request Successful");
					}catch(JSONException ex){
						Logger.error(tag,String.valueOf(ex.getMessage()),ex);
					}
					Intent intent = new Intent();
					intent.putExtra("data",responseJson.toString());
					PaymentWebView.this.setResult(Activity.RESULT_OK,intent);
					PaymentWebView.this.finish();

				}
				else if (url.startsWith("https://www.ralrono.com/orders/mobikwik_pay_status") && url.contains("payment_status=failure")) {

					JSONObject responseJson = new JSONObject();
					try{
						responseJson.put("status","Failed");
						responseJson.put("message","Transaction failed");
					}catch(JSONException ex){
						Logger.error(tag,String.valueOf(ex.getMessage()),ex);
					}

					Intent intent = new Intent();
					intent.putExtra("data",responseJson.toString());
					PaymentWebView.this.setResult(Activity.RESULT_OK,intent);
					PaymentWebView.this.finish();

				}
				else if (url.startsWith("https://www.ralrono.com/hola_money/mobikwik_pay_status") && url.contains("payment_status=success")) {

					JSONObject responseJson = new JSONObject();
					try{
						responseJson.put("status","Success");
						responseJson.put("message","Request Successful");
					}catch(JSONException ex){
						Logger.error(tag,String.valueOf(ex.getMessage()),ex);
					}
					Intent intent = new Intent();
					intent.putExtra("data",responseJson.toString());
					PaymentWebView.this.setResult(Activity.RESULT_OK,intent);
					PaymentWebView.this.finish();

				}
				else if (url.startsWith("https://www.ralrono.com/hola_money/mobikwik_pay_status") && url.contains("payment_status=failure")) {

					JSONObject responseJson = new JSONObject();
					try{
						responseJson.put("status","Failed");
						responseJson.put("message","Transaction failed");
					}catch(JSONException ex){
						Logger.error(tag,String.valueOf(ex.getMessage()),ex);
					}

					Intent intent = new Intent();
					intent.putExtra("data",responseJson.toString());
					PaymentWebView.this.setResult(Activity.RESULT_OK,intent);
					PaymentWebView.this.finish();

				}

				super.onPageFinished(view, url);

			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// The default returns false, so the WebView follows every link and redirect
				// itself; the gateway redirect chain must stay in this WebView for onPageFinished
				// to see the result page.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// The body is encoded with the platform default charset. On recreation the saved page state
		// is restored instead, and the form is posted only if no page state was saved.
		if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
			// A fresh start always posts, while a restored WebView history skips the repost and
			// does not submit the form a second time.
			webView.postUrl(url,postData.getBytes());
		}

	}

	@Override
	public void onBackPressed() {
				// Only the yes button ends the activity; no just closes the dialog and the page
				// keeps running.
				AppUtils2.showConfirmDialog(this, "Cancel Transaction",
						"Are you sure you want to cancel this transaction?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent();
								// Only PayU cancels return the id, which may still be empty if the
								// bridge was never called; other gateways return an intent with no
								// extras.
								if(gateway.equalsIgnoreCase("payu")){
									intent.putExtra("data",paymentId);
								}

								PaymentWebView.this.setResult(Activity.RESULT_CANCELED, intent);
								PaymentWebView.this.finish();
							}
						},getString(R.string.button_yes),getString(R.string.button_no)
				);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {

			outState.putString("url",url==null?"":url);

			outState.putString("values", postData==null?"":postData);

		// The id is saved because the bridge may have changed it after launch, unlike the intent
		// extras.
		outState.putString("payment_id",paymentId==null?"":paymentId);
		((WebView) findViewById(R.id.webView)).saveState(outState);

		super.onSaveInstanceState(outState);

	}


	@Override
	protected void onStart() {
		super.onStart();

		// The flag is true between onStart and onStop; it is stored under the class simple name
		// plus "_visible".
		AppPreferences.getInstance(this).put(PaymentWebView.class.getSimpleName()+"_visible",Boolean.valueOf(true));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on every stop, including when the activity finishes, so the flag reads false
		// once this screen is no longer visible.
		AppPreferences.getInstance(this).put(PaymentWebView.class.getSimpleName()+"_visible",Boolean.valueOf(false));
	}

	/**
	 * Holds no state of its own and writes the outer activity's paymentId field.
	 */
	public final class PayUJsBridge {

		@JavascriptInterface
		public void success(long id, String response){
			// called from the PayU page; the response is kept as the payment id
			paymentId = response;
			// Bridge methods run on a thread owned by the WebView, not the main thread, while
			// onPageFinished and the cancel dialog read paymentId on the main thread.
			Logger.debug(tag,response);
		}

	}
}
