/*
 * Uploads the content behind a content URI to a URL with an HTTP PUT on a background thread, then
 * reports the outcome to a listener. doInBackground streams the resolved input into the connection
 * and returns either the server's response code or one of the local status codes below.
 * onPostExecute maps 200 to onSuccess and any other status to onError. The context and listener
 * are held weakly, so a collected context yields STATUS_NO_CONTEXT and a collected listener means
 * the result is dropped without a call.
 */
package im.crisp.client.internal.network;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import im.crisp.client.internal.utils.DensityUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUploadTask extends AsyncTask<Void, Void, Integer> {

    public static final int STATUS_OK = HttpURLConnection.HTTP_OK;
    public static final int STATUS_NOT_FOUND = HttpURLConnection.HTTP_NOT_FOUND;
    /**
     * Local statuses returned in place of a server response code; the listener receives them
     * through onError like any other status that is not 200.
     */
    public static final int STATUS_IO_ERROR = 512;
    public static final int STATUS_NO_CONTEXT = 452;

    public interface UploadListener {
        void onSuccess();

        void onError(int errorStatus);
    }

    private final WeakReference<Context> contextRef;
    private final Uri uri;
    private final URL url;
    private final String contentType;
    /**
     * Sent verbatim as the Content-Length header; the body written is whatever the stream yields.
     */
    private final int contentLength;
    private final WeakReference<UploadListener> listenerRef;

    /**
     * Constructs a new FileUploadTask for uploading a file to a specific URL.
     *
     * @param context The context to access content resolver.
     * @param uri The URI of the file to upload.
     * @param url The upload URL.
     * @param contentType The content type of the file.
     * @param contentLength The content length of the file.
     * @param listener The listener to receive upload status updates.
     */
    public FileUploadTask(@NonNull Context context, @NonNull Uri uri, @NonNull URL url, @NonNull String contentType, int contentLength, @NonNull UploadListener listener) {
        contextRef = new WeakReference<>(context);
        this.uri = uri;
        this.url = url;
        this.contentType = contentType;
        this.contentLength = contentLength;
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (context == null) {
            return STATUS_NO_CONTEXT;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            inputStream = contentResolver.openInputStream(uri);
            // A null stream is reported as STATUS_NOT_FOUND, the same as a FileNotFoundException
            // caught below.
            if (inputStream == null) return STATUS_NOT_FOUND;
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Disposition", "attachment");
            connection.setRequestProperty("Content-Length", Integer.toString(contentLength));
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("User-Agent", DensityUtils.getUserAgent());

            // The request headers must all be set before this call, since opening the output
            // stream starts the request.
            outputStream = connection.getOutputStream();
            int maxBufferSize = 1024 * 1024;
            int minBufferSize = 8 * 1024;
            // The buffer follows available(), from 8 KiB up to 1 MiB, so that a stream reporting
            // nothing available is still read; each read waits for at least one byte, or -1 at the
            // end, which ends the loop.
            int bufferSize = Math.min(Math.max(inputStream.available(), minBufferSize), maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = inputStream.read(buffer, 0, bufferSize);
            // A read with a positive length returns at least one byte or -1, so the loop ends only
            // at end of stream.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                // The buffer is recomputed on every pass: available() of 0 gives 8192 bytes,
                // 200000 gives 200000, and 5000000 is capped at 1048576.
                bufferSize = Math.min(Math.max(inputStream.available(), minBufferSize), maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = inputStream.read(buffer, 0, bufferSize);
            }

            outputStream.flush();
            // Reading the response code completes the request; only 200 counts as success in
            // onPostExecute, so a 201 or 204 goes to onError.
            return connection.getResponseCode();
        } catch (FileNotFoundException e) {
            return STATUS_NOT_FOUND;
        } catch (IOException | IllegalStateException e) {
            return STATUS_IO_ERROR;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // get() returns null once the listener has been collected, in which case the status is
        // discarded.
        UploadListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            // The boxed Integer is unboxed here for the comparison with the int constant.
            if (status == STATUS_OK) {
                listener.onSuccess();
            } else {
                listener.onError(status);
            }
        }
    }
}
