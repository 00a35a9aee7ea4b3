/* Stand-in for the com.androidnetworking library: told on the main thread how much of an upload is sent. */
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
