// Stand-in for the number-auth SDK com.mobile.auth.gatewayauth (not the real SDK): see README.
package com.mobile.auth.gatewayauth;

/** What the SDK's page reports, each as a JSON text that TokenRet.fromJson reads. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
