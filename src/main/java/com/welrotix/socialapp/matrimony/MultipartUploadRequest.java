/*
 * Builds a multipart/form-data body in memory and hands Volley's raw NetworkResponse to the
 * listener without parsing it. getBody writes one part per text field from getParams, then one
 * part per file from getFileParts, then the closing boundary, all as UTF-8 text. The boundary is
 * fixed once per request and shared with getBodyContentType, so the header and the body agree.
 */
package com.welrotix.socialapp.matrimony;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request that posts multipart/form-data: the text fields of {@link #getParams()} and
 * the files of {@link #getFileParts()}, each part named by its map key. The raw response is
 * handed to the listener.
 */
public class MultipartUploadRequest extends Request<NetworkResponse> {

    /**
     * Built from the clock in milliseconds when the request is created. No part may contain this
     * text, or the server would read it as the end of that part.
     */
    private final String boundary = "----upload" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartUploadRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by part name. */
    public Map<String, DataPart> getFileParts() {
        // Returns null here, so getBody writes no file parts unless a subclass overrides this
        // method with a map.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // Each text part is "--" plus the boundary, a Content-Disposition line naming
                    // the field, a blank line, the value and CRLF. The name and value are written
                    // unchanged.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, DataPart> file : files.entrySet()) {
                    // A file part adds the file name and a generic binary content type, then the
                    // raw bytes are written directly instead of as text.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().fileName
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    body.write(file.getValue().data);
                    write(body, "\r\n");
                }
            }
            // The closing delimiter is the boundary followed by two dashes. It is written even
            // when there are no parts.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Passes the response through unchanged, with cache headers parsed from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file of the upload: its file name and bytes. */
    public static class DataPart {
        final String fileName;
        final byte[] data;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }
}
