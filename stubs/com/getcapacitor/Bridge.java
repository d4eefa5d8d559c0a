// Stand-in for Capacitor's Bridge (Capacitor's Android library is not served here): it holds one
// instance of each registered plugin and the WebView that shows the page, with JavaScript enabled.
package com.getcapacitor;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class Bridge {
    private final WebView webView;
    private final List<Plugin> plugins = new ArrayList<>();

    public Bridge(Context context, List<Class<? extends Plugin>> pluginClasses) {
        // This WebView never loads a page, unlike Capacitor's Bridge, which loads the app's web
        // assets.
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                plugins.add(pluginClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }
}
