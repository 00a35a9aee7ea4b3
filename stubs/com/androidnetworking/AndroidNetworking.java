/*
 * Stand-in for the com.androidnetworking library (Fast Android Networking), which no registry here
 * serves: only the members that the app calls, written from its callers. The HTTP work is OkHttp's;
 * listeners are called on the main thread.
 */
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {
    private static OkHttpClient client = new OkHttpClient();
    /** Calls whose listener has not been called yet. */
    private static final List<Call> calls = new ArrayList<>();

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * In this stub, get, post and upload all return one builder with a kind flag, whereas the
     * library returns a separate builder type for GET, POST and multipart requests.
     */
    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, ANRequest.Builder.GET);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, ANRequest.Builder.FORM);
    }

    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(url, ANRequest.Builder.MULTIPART);
    }

    /** Stops the calls made with this tag: their listeners are not called. */
    public static void cancel(Object tag) {
        synchronized (calls) {
            for (Iterator<Call> it = calls.iterator(); it.hasNext(); ) {
                Call call = it.next();
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    it.remove();
                }
            }
        }
    }

    public static void forceCancel(Object tag) {
        cancel(tag);
    }

    public static void enqueue(Request request, final JSONObjectRequestListener listener) {
        Call call = client.newCall(request);
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, listener, null, new ANError(e.toString(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Here the status code and body only go into the message text, whereas the
                        // library's ANError carries them as its error code and error body.
                        deliver(call, listener, null, new ANError("HTTP " + response.code() + ": " + body, null));
                    } else {
                        deliver(call, listener, new JSONObject(body), null);
                    }
                } catch (IOException | JSONException e) {
                    deliver(call, listener, null, new ANError(e.toString(), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final Call call, final JSONObjectRequestListener listener,
                                final JSONObject response, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (calls) {
                    if (!calls.remove(call)) return;
                }
                if (error == null) listener.onResponse(response);
                else listener.onError(error);
            }
        });
    }
}
