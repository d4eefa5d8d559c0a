// Stand-in for the contacts plugin of the npm package @capacitor-community/contacts, which is built
// on Capacitor's full plugin API: a Plugin that MainActivity registers.
package getcapacitor.community.contacts;

import com.getcapacitor.Plugin;

/**
 * Empty, unlike the real plugin.
 */
public class ContactsPlugin extends Plugin {
}
