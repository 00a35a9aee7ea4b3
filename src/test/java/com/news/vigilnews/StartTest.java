package com.news.vigilnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.activities.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends PortalCase {
    @Test
    public void startFetchesCategoriesTakesATokenAndOpensMain() {
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(5, app.getCategoriesDetailsList().size());
        assertEquals("Poll", app.getCategoriesDetailsList().get(3).getCat_name());
        assertFalse(app.getFcmToken().isEmpty());
    }

    @Test
    public void anUnreachablePortalAsksToCheckTheConnection() {
        portal.stop();
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("Please check your internet connection.", dialogMessage());
    }

    @Test
    public void aStatusFalseReplySaysNoCategoriesFound() throws IOException {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] reply = "{\"status\": false}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        proxyTo(refusing.getAddress().getPort());
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("No news categories found.", dialogMessage());
        refusing.stop(0);
    }
}
