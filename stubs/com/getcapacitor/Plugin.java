// Stand-in for Capacitor's Plugin base class (Capacitor's Android library is not served here):
// the type that BridgeActivity.registerPlugin takes.
package com.getcapacitor;

/**
 * Empty, unlike Capacitor's Plugin.
 */
public class Plugin {
}
