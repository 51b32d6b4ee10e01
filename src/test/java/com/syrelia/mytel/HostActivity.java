package com.syrelia.mytel;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** The host's part: a Capacitor app's MainActivity, which registers the plug-in. */
public class HostActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plug-ins must be registered before super.onCreate, which builds the bridge.
        registerPlugin(MobileLoginPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
