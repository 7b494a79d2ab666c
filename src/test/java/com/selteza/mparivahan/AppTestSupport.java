package com.selteza.mparivahan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the backend stand-in behind the proxy setting, and waiting as the host would. */
public final class AppTestSupport {
    private static StubServer server;
    private static Object serverTest;

    private AppTestSupport() {
    }

    /**
     * The stand-in for this test (a new one, with its data as shipped, for each test's application) on a
     * free loopback port, with the JVM pointed at it (again on each call: another test sandbox may have
     * pointed it at its own).
     */
    public static synchronized StubServer server() throws IOException {
        if (server != null && serverTest != RuntimeEnvironment.getApplication()) {
            server.stop();
            server = null;
        }
        if (server == null) {
            server = StubServer.startAsProxy(APIController.getInstance().getSecretKey1());
            serverTest = RuntimeEnvironment.getApplication();
        } else {
            server.useAsProxy();
        }
        return server;
    }

    /** Runs the main looper (its clock and the real one) until the condition holds; false on time-out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next activity the given one starts, waiting for it up to timeoutMillis; null if none. */
    public static Intent nextStarted(Activity activity, long timeoutMillis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /**
     * Plays a WebView's part once, as the host would (no page script runs under Robolectric): fetches
     * the page last loaded, tells the view's client it started and finished, and hands the text of
     * the page's first &lt;pre&gt; block to the view's "HtmlViewer" bridge, as the page's script does.
     */
    public static void playPage(WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebViewClient().onPageFinished(webView, url);
        Matcher pre = Pattern.compile("<pre>(.*?)</pre>", Pattern.DOTALL).matcher(page);
        pageSays(webView, pre.find() ? pre.group(1) : "undefined");
    }

    /** Hands the text to the view's "HtmlViewer" bridge on a thread of its own, as the host does, then runs the main looper. */
    public static void pageSays(WebView webView, String text) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("HtmlViewer");
        Method show = bridge.getClass().getMethod("showHTML", String.class);
        show.setAccessible(true);
        Exception[] thrown = new Exception[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                show.invoke(bridge, text);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        if (thrown[0] != null) throw thrown[0];
        shadowOf(Looper.getMainLooper()).idle();
    }
}
