package bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's browser engine, which Robolectric's WebView lacks (it loads no page):
 * loadUrl fetches the page over HTTP, keeps the text of its {@code <title>} as getTitle() (null
 * when it has none or could not be fetched), then calls the set WebViewClient's onPageStarted and
 * onPageFinished(view, url) on the main looper. The bridge registers it.
 */
@Implements(WebView.class)
public class BridgeWebView extends ShadowWebView {
    /**
     * DOTALL lets a title span lines; the lazy group takes the text up to the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    @RealObject WebView real;
    /**
     * Written on the fetch thread and read by callers on other threads.
     */
    private volatile String title;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Keeps Robolectric's record of the URL last loaded.
        super.loadUrl(url);
        Handler main = new Handler(Looper.getMainLooper());
        // Fetches off the main thread, so the looper keeps running while the page is read.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // The page is decoded as UTF-8 whatever charset it declares.
                Matcher m = TITLE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                title = m.find() ? m.group(1).trim() : null;
            } catch (IOException e) {
                title = null;
            }
            // The title is set before this post, so onPageFinished already sees it.
            main.post(() -> {
                // The client is the one set when the post runs, not when loadUrl was called.
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageStarted(real, url, null);
                    client.onPageFinished(real, url);
                }
            });
        }).start();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }
}
