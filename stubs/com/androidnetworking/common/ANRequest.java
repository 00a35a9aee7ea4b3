/*
 * Stand-in for the com.androidnetworking library: a request and its builder, as the app builds them
 * (see AndroidNetworking). GET, a form POST or a multipart POST.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {
    private final Request request;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(Request request) {
        this.request = request;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        RequestBody body = request.body();
        if (uploadProgressListener == null || body == null) {
            AndroidNetworking.enqueue(request, listener);
        } else {
            AndroidNetworking.enqueue(request.newBuilder().method(request.method(), new ProgressBody(body)).build(), listener);
        }
    }

    /** Reports to the upload progress listener as the body is written. */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final Handler main = new Handler(Looper.getMainLooper());
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long sent;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    final long now = sent += byteCount;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgressListener.onProgress(now, total);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    /**
     * This single builder serves all three kinds, and build attaches the form or multipart body by
     * kind. The library instead has separate GET, POST and multipart builder classes.
     */
    public static class Builder {
        public static final int GET = 0, FORM = 1, MULTIPART = 2;
        private final Request.Builder request;
        private final int kind;
        private final FormBody.Builder form = new FormBody.Builder();
        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public Builder(String url, int kind) {
            this.request = new Request.Builder().url(url);
            this.kind = kind;
        }

        /** A null value is left out: a form has no null. */
        public Builder addBodyParameter(String key, String value) {
            if (value != null) form.add(key, value);
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            multipart.addFormDataPart(key, value);
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            multipart.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            return this;
        }

        public Builder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        /** OkHttp runs calls in the order they come; the priority is kept by none. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            if (kind == FORM) request.post(form.build());
            if (kind == MULTIPART) request.post(multipart.build());
            return new ANRequest(request.build());
        }
    }
}
