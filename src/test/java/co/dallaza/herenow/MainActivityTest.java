/*
 * Robolectric tests that start MainActivity through its whole lifecycle and check what it builds:
 * the bridge WebView as its content with JavaScript on, ContactsPlugin as the only plugin, the
 * AndroidBridge JavaScript interface, the download handler and the notification channels. Each
 * test starts a fresh activity with start(). callFromPage reaches the bridge the way page script
 * would, on a background thread, and then drains the main looper, so work posted back to the UI
 * thread has run before the asserts. The channel tests read channels back from
 * NotificationManager, including one made before the activity starts.
 */
package co.dallaza.herenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import getcapacitor.community.contacts.ContactsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives create, start, resume and visible, so the bridge and the channels exist when
     * this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls an AndroidBridge method as the page does: by name, on a thread other than the UI's. */
    private static Object callFromPage(MainActivity activity, String name, Object... args) throws Exception {
        // Robolectric's WebView shadow records each object passed to addJavascriptInterface under
        // its name, so this is the object the page sees as AndroidBridge.
        Object bridge = shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("AndroidBridge");
        Method method = null;
        for (Method m : bridge.getClass().getMethods()) {
            // Only methods carrying @JavascriptInterface are callable from page script, so a
            // method of the same name without it stays unfound and fails the assert below; with
            // overloads, the last match wins.
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) method = m;
        }
        assertNotNull(name + " is not reachable from the page", method);
        // Lets the call go through even when the bridge's class is not public.
        method.setAccessible(true);
        // One-slot arrays carry the result and any failure out of the lambda, which can only
        // capture effectively final locals.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        final Method call = method;
        Thread thread = new Thread(() -> {
            try {
                result[0] = call.invoke(bridge, args);
            } catch (Exception e) {
                // A failure inside the bridge method arrives wrapped in InvocationTargetException
                // and is rethrown as that wrapper.
                failure[0] = e;
            }
        });
        thread.start();
        // join waits for the call and makes the thread's writes to result and failure visible
        // here.
        thread.join();
        if (failure[0] != null) throw failure[0];
        // The main looper runs only when idled, so toasts or finish() posted by the bridge would
        // otherwise not have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void startShowsTheBridgeWebViewWithContactsPluginAndAndroidBridge() {
        MainActivity activity = start();
        WebView webView = activity.getBridge().getWebView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(webView, content.getChildAt(0));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidBridge"));
        // Exactly one plugin means MainActivity registered ContactsPlugin before super.onCreate
        // built the Bridge, which copies the list then.
        assertEquals(1, activity.getBridge().getPlugins().size());
        assertTrue(activity.getBridge().getPlugins().get(0) instanceof ContactsPlugin);
    }

    @Test
    public void downloadIsHandedToTheSystemOrToldInAToast() {
        MainActivity activity = start();
        String url = "https://example.com/files/report.pdf";
        DownloadListener download = shadowOf(activity.getBridge().getWebView()).getDownloadListener();
        download.onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        // Robolectric resolves intents by default, so this first download is recorded as a started
        // VIEW activity for the same URL.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // From here, startActivity throws when no activity resolves the intent, which drives the
        // handler's failure path into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        download.onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the prefix is fixed; the rest of the toast text varies with the failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("다운로드를 시작할 수 없습니다: "));
    }

    @Test
    public void androidBridgeGivesBuildInfoShowsToastAndExits() throws Exception {
        MainActivity activity = start();
        // The string must match exactly, so any change to the reported version or time breaks this
        // assert.
        assertEquals("1.0.12 · 2026-05-29 05:23:04", callFromPage(activity, "getBuildInfo"));
        callFromPage(activity, "showToast", "안녕");
        assertEquals("안녕", ShadowToast.getTextOfLatestToast());
        callFromPage(activity, "exitApp");
        // isFinishing turns true once finish() has run on the UI thread.
        assertTrue(activity.isFinishing());
    }

    /**
     * The loop covers the three channels with bundled sounds; the default and silent channels are
     * checked after it.
     */
    @Test
    public void startCreatesFiveChannelsWithTheirSounds() throws Exception {
        MainActivity activity = start();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        String[] ids = {MainActivity.CH_EN, MainActivity.CH_KO, MainActivity.CH_NOW};
        int[] raws = {R.raw.herenow_en, R.raw.herenow_ko, R.raw.herenow_now};
        String[] names = {"HereNow (영어)", "히어나우 (한국어)", "지금이야 (한국어)"};
        for (int i = 0; i < ids.length; i++) {
            NotificationChannel ch = nm.getNotificationChannel(ids[i]);
            assertEquals(names[i], ch.getName().toString());
            assertEquals(NotificationManager.IMPORTANCE_HIGH, ch.getImportance());
            Uri sound = ch.getSound();
            // The sound URI must name the resource as package authority plus raw name; a
            // numeric-id URI would make getIdentifier return 0 and fail.
            assertEquals(raws[i], activity.getResources().getIdentifier(
                    sound.getLastPathSegment(), "raw", sound.getAuthority()));
            // Opening the URI proves it resolves to real packaged data, not just a well-formed
            // name.
            try (InputStream in = activity.getContentResolver().openInputStream(sound)) {
                assertEquals('R', in.read()); // a RIFF (WAV) file
            }
        }
        NotificationChannel byDefault = nm.getNotificationChannel(MainActivity.CH_DEFAULT);
        assertEquals("시스템 기본", byDefault.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, byDefault.getImportance());
        // This channel keeps the platform's default notification sound rather than a bundled one.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, byDefault.getSound());
        NotificationChannel silent = nm.getNotificationChannel(MainActivity.CH_SILENT);
        assertEquals("무음 (진동만)", silent.getName().toString());
        // vibration needs at least DEFAULT importance
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, silent.getImportance());
        assertTrue(silent.shouldVibrate());
        assertNull(silent.getSound());
    }

    @Test
    public void existingChannelIsLeftAsItWas() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The channel exists before the activity starts, so the asserts check that startup leaves
        // its name and importance as they were.
        nm.createNotificationChannel(new NotificationChannel(
                MainActivity.CH_EN, "earlier", NotificationManager.IMPORTANCE_LOW));
        start();
        NotificationChannel ch = nm.getNotificationChannel(MainActivity.CH_EN);
        assertEquals("earlier", ch.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, ch.getImportance());
    }
}
