// Stand-in for the number-auth SDK com.mobile.auth.gatewayauth (not the real SDK): see README.
package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Called when a person clicks a view registered on the SDK's page. */
public interface CustomInterface {
    void onClick(Context context);
}
