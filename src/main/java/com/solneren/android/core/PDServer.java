/*
 * Performs blocking HTTP requests with OkHttp: a binary POST that returns the response bytes, a
 * GET saved to a file in the app's files directory, and a GET copied into a caller's buffer. Each
 * call builds a new client. Requests send Accept-Encoding: gzip, and the code decompresses the
 * body itself when Content-Encoding says gzip. GetURLToBuffer returns a byte count or a negative
 * code instead of throwing. Its client wraps each response body in ProgressResponseBody, so every
 * read reports the newly received byte count to the native side through ANDSetDownloaded.
 */
package com.solneren.android.core;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

public class PDServer {

    private static final String TAG = "#PDSERVER";
    private PDMainActivity mActivity;

    /**
     * Receives the running total of bytes read, the body's content length, and whether the source
     * is exhausted.
     */
    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * The header comparison ignores case, so "GZIP" also counts. A missing header gives false.
     */
    private boolean isZipped(Response response) {
        return "gzip".equalsIgnoreCase(response.header("Content-Encoding"));
    }

    /**
     * Reads the whole decompressed body as one UTF-8 string. If an IOException occurs, null is
     * returned.
     */
    private String unzip(final ResponseBody body) {
        Log.d(TAG, "unGZipping...");
        String output = null;

        try {
            GzipSource gzipSource = new GzipSource(body.source());
            BufferedSource bufferedSource = Okio.buffer(gzipSource);

            output = bufferedSource.readUtf8();
        } catch (IOException e) {}

        return output;
    }

    /**
     * Only the connect timeout is set here. Read and write timeouts keep OkHttp's defaults.
     */
    private OkHttpClient newClient() {
        return new OkHttpClient.Builder()
                .connectTimeout( 60, TimeUnit.SECONDS )
                .build();
    }

    private OkHttpClient newClientProgress() {
        ProgressListener progressListener = new ProgressListener() {
            // Kept per client, so it turns the cumulative totals into per-read deltas. For
            // example, totals of 8192 and then 16384 report 8192 twice. The final exhausted read
            // leaves the total unchanged and reports 0.
            private long bytesReadLast = 0;
            @Override public void update(long bytesRead, long contentLength, boolean done){
                long bytesDownloaded = bytesRead - bytesReadLast;
                mActivity.getNativeMethods().ANDSetDownloaded((int) bytesDownloaded);
                bytesReadLast = bytesRead;
            }
        };

        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override public Response intercept(Chain chain) throws IOException {
                        // This interceptor wraps the body that the rest of the code reads, so
                        // progress is counted on the raw, still-compressed bytes.
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();
    }

    public PDServer(PDMainActivity activity) {
        mActivity = activity;
    }


    /**
     * Returns the response body bytes for status 200, decompressed when gzip. Any other status
     * gives null. Network failures propagate as IOException.
     */
    public byte[] PostMessage(String url, byte[] message, int size) throws IOException {
        byte[] result = null;
        OkHttpClient client = newClient();

        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), message);

        // Because Accept-Encoding is set explicitly, OkHttp does not decompress the response
        // itself. That is why each caller checks isZipped.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("content-type", "application/octet-stream")
                .header("Accept-Encoding", "gzip")
                .build();

        Response response = client.newCall(request).execute();
        int status = response.code();
        switch (status) {
            case 200:
                // Reads the entire body into memory before copying it.
                byte[] responseBytes = isZipped(response) ? Okio.buffer(new GzipSource(response.body().source())).readByteArray() : response.body().bytes();
                int len = responseBytes.length;
                Log.d(TAG, "Success:" + status +" size:"+len+" url:"+url);
                result = new byte[len];
                System.arraycopy(responseBytes, 0, result, 0, len);
                break;
            case 404:
                Log.d(TAG, "Error:" + status +" url:"+url);
                break;
            default:
                break;
        }
        // Closing releases the connection. On the 200 path the body has already been fully read.
        response.close();
        return result;
    }

    /**
     * Streams the body into filesDir/filename, replacing any existing file, and returns the number
     * of decompressed bytes written. Any exception gives -1 after closing whatever streams were
     * opened.
     */
    public int GetURLToFile(String url, String filename) {
        int totalBytes = 0;
        OkHttpClient client = newClient();

        Request request = new Request.Builder()
                .url(url)
                .header("Accept-Encoding", "gzip")
                .build();

        InputStream input = null;
        OutputStream output = null;

        try {
            Response response = client.newCall(request).execute();
            input = isZipped(response) ? Okio.buffer(new GzipSource(response.body().source())).inputStream() : response.body().byteStream();
            BufferedInputStream inputBuffered = new BufferedInputStream(input);
            String fullfile = mActivity.getFilesDir().getAbsolutePath() + "/" + filename;
            output = new FileOutputStream(fullfile);
            byte data[] = new byte[1024];

            int count;
            // read returns -1 at end of stream. Each chunk of up to 1024 bytes is counted and
            // written in turn.
            while ((count = inputBuffered.read(data, 0, 1024)) != -1) {
                totalBytes += count;
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            inputBuffered.close();
        } catch (Exception ex) {
            Log.d(TAG, "GetURLToFile Exception " + ex.toString());
            totalBytes = -1;
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {}
        }
        return totalBytes;
    }

    /**
     * Returns bytes copied into buffer, or a negative code: -7 for status 404; -6 for an unknown
     * host or an IllegalArgumentException such as a malformed url; -12 for a socket timeout,
     * SecurityException or SSL handshake failure; -1 for any other status, an unrecognised media
     * type or any other exception. timeoutMaySeconds appears only in the 404 log line.
     */
    public int GetURLToBuffer(String url, byte[] buffer, int bufferSize, int timeoutMaySeconds) {
        int result = 0;
        int len = 0;

        try {
            OkHttpClient client = newClientProgress();

            Request request = new Request.Builder()
                    .url(url)
                    .header("Accept-Encoding", "gzip")
                    .build();

            Response response = client.newCall(request).execute();
            int status = response.code();
            switch (status) {
                case 200:
                    MediaType type = response.body().contentType();
                    // Parameters such as charset are left out of the comparisons.
                    MediaType baseType = MediaType.parse(type.type() + "/" + type.subtype());
                    String resultText;

                    // Text bodies are decoded to a String and re-encoded as UTF-8, so the count is
                    // of UTF-8 bytes, not characters.
                    if(baseType.equals(MediaType.parse("text/xml")) || baseType.equals(MediaType.parse("text/plain")) || baseType.equals(MediaType.parse("application/xml"))) {
                        // text
                        if(isZipped(response)){
                            resultText = unzip(response.body());
                        }
                        else{
                            resultText = response.body().string();
                        }
                        // len counts the text's UTF-8 bytes and is capped at bufferSize and at the
                        // array's length. For example, a 5000-byte response with bufferSize 4096
                        // copies 4096 and returns 4096.
                        byte[] resultBytes = resultText.getBytes(Charset.forName("UTF-8"));
                        len = resultBytes.length;
                        if(len>Math.min(bufferSize, buffer.length)){
                            Log.d(TAG,"Warning: Cropping response size("+len+") to maxsize("+bufferSize+")");
                            len=Math.min(bufferSize, buffer.length);
                        }
                        Log.d(TAG,"Success: (TEXT) size:"+len+" url:"+url);
                        System.arraycopy(resultBytes, 0, buffer, 0, len);
                        Log.d(TAG,"buffer: " + buffer[0] + "," + buffer[1] + "," + buffer[2] + "," + buffer[3] + "," + buffer[4] + "," + buffer[5] + "," + buffer[6] + "," + buffer[7]);
                        result = len;
                    }
                    else if(baseType.equals(MediaType.parse("application/octet-stream"))){
                        // bytes
                        BufferedSource source = response.body().source();
                        if(isZipped(response)){
                            Log.d(TAG,"unGZipping octet-stream...");
                            source = Okio.buffer(new GzipSource(source));
                        }
                        long contentLength = response.body().contentLength();
                        // This only logs. The actual cap is the limit passed to readIntoBuffer.
                        if(contentLength>bufferSize){
                            Log.d(TAG,"Warning: Cropping response size("+contentLength+") to maxsize("+bufferSize+")");
                        }
                        // The limit is the smaller of bufferSize and the array length. For
                        // example, bufferSize 4096 with a 10000-byte array and a 6000-byte body
                        // copies 4096.
                        len = readIntoBuffer(source, buffer, Math.min(bufferSize, buffer.length));
                        Log.d(TAG,"Success: (BINARY) size:"+len+" url:"+url);
                        result = len;
                    }
                    else{
                        Log.d(TAG,"Success: Warning UNKNOWN media type " + type.toString());
                        result = -1;
                    }
                    break;
                case 404:
                    Log.d(TAG,"Error:" + status +" Retry:"+timeoutMaySeconds + " url:"+url);
                    result = -7;
                    break;
                default:
                    Log.d(TAG,"Unknown error :" + status);
                    result = -1;
                    break;
            }
            response.close();
        } catch (UnknownHostException exNoInet) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer UnknownHostException " + exNoInet.toString());
            result = -6;
        } catch (SocketTimeoutException exTimeout) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer SocketTimeoutException " + exTimeout.toString());
            result = -12;
        } catch (SecurityException exSecurity) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer SecurityException " + exSecurity.toString());
            result = -12;
        } catch (SSLHandshakeException exSSL) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer SSLHandshakeException " + exSSL.toString());
            result = -12;
        } catch (IllegalArgumentException exIllegal) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer IllegalArgumentException " + exIllegal.toString() + "  Bad url? :" + url);
            result = -6;
        } catch (Exception ex) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer exception " + ex.toString());
            result = -1;
        }
        return result;
    }

    /**
     * Loops because one read may return fewer bytes than asked. With limit 4096, reads of 2048 and
     * 2048 give 4096. A body that ends after 3000 bytes stops at -1 and gives 3000.
     */
    private int readIntoBuffer(BufferedSource source, byte[] buffer, int limit) throws IOException {
        int total = 0;
        while (total < limit) {
            int count = source.read(buffer, total, limit - total);
            if (count == -1) {
                break;
            }
            total += count;
        }
        return total;
    }

    /**
     * Forwards type and length to the wrapped body. Its source reports every read to the listener.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override public long contentLength() {
            return responseBody.contentLength();
        }

        /**
         * The buffered source is created once and reused. A second wrapper would buffer separately
         * and count reads twice.
         */
        @Override public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // done is true only on the read that finds the source exhausted. That read
                    // adds nothing to the total.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
