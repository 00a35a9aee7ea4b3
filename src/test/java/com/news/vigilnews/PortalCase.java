package com.news.vigilnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.news.vigilnews.activities.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import newsportal.NewsPortal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the portal replacement for each test and points the app at it through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalCase {
    protected NewsPortal portal;
    private HttpServer server;

    @Before
    public void startPortal() throws IOException {
        portal = new NewsPortal(0);
        proxyTo(portal.port());
    }

    @After
    public void stopPortal() {
        portal.stop();
        if (server != null) server.stop(0);
    }

    /** Points the app at a server of the test's own, which answers each call's form with the reply made from it. */
    protected void serve(UnaryOperator<String> reply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = reply.apply(new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        proxyTo(server.getAddress().getPort());
    }

    protected static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds: replies come from OkHttp's threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        try {
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.getAsBoolean()) return;
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Lets the replies in flight arrive, then runs what they posted. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog on screen, once one with a message shows. */
    protected static String dialogMessage() {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            return message != null && message.getText().length() > 0;
        });
        return text(dialog().getWindow().getDecorView(), android.R.id.message);
    }

    protected static void clickYes() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app started. */
    protected static Intent started() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen above another one of the app's, as the app starts it. */
    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T opened = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(opened).setIsTaskRoot(false);
        return opened;
    }

    /** Starts the app from its launcher, as a user does, and returns the screen that it goes on to. */
    protected static <T extends Activity> T launch(Class<T> next, Intent intent) {
        open(SplashActivity.class, intent);
        Intent main = started();
        return open(next, main);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the list holds at least this many rows and shows some of them. */
    protected static RecyclerView rows(View list, int atLeast) {
        RecyclerView rv = (RecyclerView) list;
        waitUntil(() -> rv.getAdapter().getItemCount() >= atLeast && rv.getChildCount() > 0);
        return rv;
    }
}
