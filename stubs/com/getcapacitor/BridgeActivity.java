// Stand-in for Capacitor's BridgeActivity (Capacitor's Android library is not served here):
// onCreate builds the Bridge from the plugins registered so far and shows its WebView.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private Bridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Capacitor, no config or page is loaded.
        bridge = new Bridge(this, pluginClasses);
        setContentView(bridge.getWebView());
    }

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    public Bridge getBridge() {
        return bridge;
    }
}
