// Stand-in for Simpl's SimplUserApprovalListenerV2: told whether a user may pay later.
package com.lansaro.android.sdk;

public interface SimplUserApprovalListenerV2 {

    void onSuccess(boolean isUserApproved, String buttonText, boolean isFirstTransaction);

    void onError(Throwable throwable);
}
