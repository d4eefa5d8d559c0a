package co.dallaza.herenow;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.getcapacitor.BridgeActivity;

import getcapacitor.community.contacts.ContactsPlugin;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before super.onCreate, because BridgeActivity builds the
        // bridge there from the plugins registered so far.
        registerPlugin(ContactsPlugin.class);
        super.onCreate(savedInstanceState);

        // 알림 채널 5종 생성.
        // en/ko/now 는 채널별 custom 사운드, default 는 시스템 사운드, silent 는 진동만.
        createNotificationChannels();
    }

    /**
     * The system keeps a channel's sound and importance once it is created, so a changed sound for
     * one of these IDs needs a new ID.
     */
    public static final String CH_EN = "herenow_chat_en";
    public static final String CH_KO = "herenow_chat_ko";
    public static final String CH_NOW = "herenow_chat_now";
    public static final String CH_DEFAULT = "herenow_chat_default";
    public static final String CH_SILENT = "herenow_chat_silent";

    private void createNotificationChannels() {
        // Notification channels exist only from API 26; older versions play notifications without
        // them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm == null) return;

        // 1) en — 커스텀 사운드 (res/raw/herenow_en.<ext>)
        createChannel(nm, CH_EN, "HereNow (영어)", "herenow_en", true, true);
        // 2) ko — 커스텀 사운드 (res/raw/herenow_ko.<ext>)
        createChannel(nm, CH_KO, "히어나우 (한국어)", "herenow_ko", true, true);
        // 3) now — 커스텀 사운드 (res/raw/herenow_now.<ext>)
        createChannel(nm, CH_NOW, "지금이야 (한국어)", "herenow_now", true, true);
        // 4) default — 기기 시스템 기본 사운드
        createChannel(nm, CH_DEFAULT, "시스템 기본", null, true, true);
        // 5) silent — 무음 (진동만)
        createChannel(nm, CH_SILENT, "무음 (진동만)", null, false, true);
    }

    private void createChannel(NotificationManager nm, String channelId, String channelName,
                               String rawSoundName, boolean hasSound, boolean vibrate) {
        // 이미 존재하면 덮어쓰지 않고 skip
        if (nm.getNotificationChannel(channelId) != null) return;
        // hasSound 면 HIGH, 진동만이면 DEFAULT (LOW 이하는 진동도 울리지 않음), 아니면 LOW
        int importance = hasSound
                ? NotificationManager.IMPORTANCE_HIGH
                : vibrate ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW;
        NotificationChannel ch = new NotificationChannel(
                channelId, channelName, importance);
        ch.setDescription("HereNow 새 메시지 알림");
        ch.enableVibration(vibrate);
        ch.setShowBadge(true);
        // 커스텀 사운드가 있으면 raw/<rawSoundName> 사용
        if (rawSoundName != null) {
            // The last path segment must match a file name in res/raw, without its extension.
            Uri uri = Uri.parse(
                    "android.resource://" + getPackageName() + "/raw/" + rawSoundName);
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // This sound is applied only when the channel is first created; later runs return
            // early on the existing ID.
            ch.setSound(uri, attrs);
        } else if (!hasSound) {
            // 무음 채널은 명시적으로 sound null
            ch.setSound(null, null);
        }
        // hasSound 면서 rawSoundName null = default 채널 (기기 시스템 기본 사운드 사용)
        nm.createNotificationChannel(ch);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so both handlers are set again each time the activity
        // becomes visible. Objects added with addJavascriptInterface reach page JavaScript only
        // after the next page load.
        WebView webView = getBridge().getWebView();
        if (webView == null) return;

        // ── 파일 다운로드 ──
        // 다운로드 URL 은 ACTION_VIEW 로 시스템(외부 앱)에 위임.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The catch also covers URLs that no installed app can open.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // 위임 실패 시 사용자에게 안내
                runOnUiThread(() -> Toast.makeText(this,
                        "다운로드를 시작할 수 없습니다: " + e.getMessage(),
                        Toast.LENGTH_LONG).show());
            }
        });

        // ── 웹에서 호출하는 JS 인터페이스 (AndroidBridge) ──
        webView.addJavascriptInterface(new Object() {
            // Bridge methods are called on a WebView background thread, so UI work is posted to
            // the UI thread.
            @JavascriptInterface
            public void exitApp() {
                // 웹의 종료 요청 시 UI 스레드에서 액티비티 종료
                runOnUiThread(MainActivity.this::finish);
            }
            @JavascriptInterface
            public void showToast(String msg) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show());
            }
            @JavascriptInterface
            public String getBuildInfo() {
                // "버전명 · 빌드 시각" 형식의 빌드 정보
                return BuildConfig.VERSION_NAME + " · " + BuildConfig.BUILD_TIME;
            }
        }, "AndroidBridge");
    }
}
