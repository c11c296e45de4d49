/*
 * Base class for the Robolectric tests. It builds screens with Robolectric's activity controller,
 * drains the main looper after actions so posted work runs, and finds views, fragments, dialogs,
 * popup items and toasts. serve() starts an HTTP server on a free loopback port that answers from
 * the pages map and records each request's User-Agent in agents. Tests fill pages after serve(),
 * build URLs from base, and stopServer shuts the server after each test.
 */
package twitter.video.downloader.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the tests share: the app's screens as Android starts them, and a page server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    HttpServer server;
    String base;
    /**
     * Both collections are thread-safe because the server handler runs on the server's own thread
     * while the test thread reads and writes them.
     */
    final Map<String, String> pages = new ConcurrentHashMap<>();
    final List<String> agents = new CopyOnWriteArrayList<>();

    /** Serves pages; a path under /desktop answers the desktop agent alone. */
    void serve() throws IOException {
        // Port 0 lets the system pick a free port, read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            String path = exchange.getRequestURI().getPath();
            agents.add(agent);
            // A path starting with /desktop gets an empty body unless the agent contains
            // Macintosh, which of LinkUtils' two agents only the desktop one does; unknown paths
            // also get an empty body.
            String body = path.startsWith("/desktop") && !agent.contains("Macintosh") ? "" : pages.getOrDefault(path, "");
            // A length of 0 selects chunked transfer, so the body is written without declaring its
            // size.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times 25 ms apart, about ten seconds, idling the looper each round so
        // posted results reach the UI; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static <A extends Activity> A start(Class<A> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before the test touches it.
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity main(Intent intent) {
        return start(MainActivity.class, intent);
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity activity, String tag) {
        // Idling first lets pending fragment transactions commit before the lookup.
        idle();
        return (F) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Bundle downloadArgs(FragmentActivity activity) {
        return fragment(activity, "fragment_downloader").getArguments();
    }

    static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Clicks an item of the popup menu shown last. */
    static void popup(Activity activity, int index) {
        // A popup menu lives in its own window, so the newest window known to the shadow window
        // manager is searched for its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        find(windows.get(windows.size() - 1), ListView.class).performItemClick(null, index, 0);
        idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View row(RecyclerView list, int index) {
        // Rows exist only after a measure and layout pass; 480 px wide and up to 4000 px high lays
        // out every row of a short list, so getChildAt can reach it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(index);
    }

    /** The text of view id (any TextView when 0) in each row. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            texts.add(((TextView) (id == 0 ? find(row, TextView.class) : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The showing dialog that holds view id, or null. */
    static Dialog dialogWith(int id) {
        // The shadow also keeps dismissed dialogs, so only those still showing count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }
}
