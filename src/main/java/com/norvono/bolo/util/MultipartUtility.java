/*
 * Builds a multipart/form-data POST to a server path, streaming each part into the connection's
 * output as it is added. The constructor opens the connection with the boundary, the token header
 * and the output stream. Callers then add form fields and files in any mix. finish writes the
 * closing boundary, checks the status and returns the response lines. finish closes the stream, so
 * it has to be the last call and made only once.
 */
package com.norvono.bolo.util;

import com.norvono.bolo.webservice.WebserviceCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data POST request to the app's server.
 */
public class MultipartUtility {
    /**
     * Multipart syntax requires CRLF line ends.
     */
    private static final String LINE_FEED = "\r\n";
    /**
     * Delimiter between parts: the creation time in milliseconds with === on each side.
     */
    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset, String token) throws Exception {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) WebserviceCall.serverUrl(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty(WebserviceCall.TOKEN_HEADER, token);
        // getOutputStream connects, so every request property has to be set before this line.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    /**
     * The Content-Type is image/jpeg whatever the file holds; the bytes are copied in 8 KB chunks
     * rather than loaded whole.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: image/jpeg" + LINE_FEED + LINE_FEED);
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        // Ends the part body so the next delimiter starts on its own line.
        write(LINE_FEED);
    }

    /**
     * Completes the request and returns the lines of the server's response.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();
        // The closing delimiter carries -- after the boundary as well as before it.
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        try {
            int status = httpConn.getResponseCode();
            // Any status other than 200 throws, even another 2xx; the finally still disconnects.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            // The response is decoded in the same charset as the request; readLine drops the line
            // ends.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            }
        } finally {
            httpConn.disconnect();
        }
        return response;
    }

    private void write(String text) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        outputStream.write(text.getBytes(charset));
    }
}
