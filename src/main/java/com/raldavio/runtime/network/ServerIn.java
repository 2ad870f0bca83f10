/*
 * Downloads a probes file over HTTP with a conditional GET and leaves the file on disk only when
 * the server returned a new body. The caller learns the outcome only from whether the file exists
 * afterwards. The not-modified, error-status and IOException paths delete it. The early returns
 * for no connectivity or a malformed URL write nothing.
 */
package com.raldavio.runtime.network;

import com.raldavio.runtime.util.NetworkUtil;
import com.raldavio.runtime.util.RuntimeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ServerIn {

    public static void loadProbesFile(String urlAddress, File downloadProbesFile, long ifModifiedSince) {
        if (!NetworkUtil.mayHaveInternet()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        URL url;
        try {
            url = new URL(urlAddress);
        } catch (MalformedURLException e) {
            return;
        }
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The server answers 304 when its copy is not newer than this time, which the caller
            // derives from the current file or the build time.
            con.setIfModifiedSince(ifModifiedSince);
            // The body is written to disk before the status is checked. For statuses of 400 and
            // above, getInputStream throws, so those responses end in the catch below.
            try (InputStream inputStream = con.getInputStream()) {
                try (FileOutputStream outStream = new FileOutputStream(downloadProbesFile)) {
                    byte[] buffer = new byte[640 * 1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, read);
                    }
                }
            }
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Stamps the file with the server's Last-Modified value so that the next request
                // sends it back as If-Modified-Since; the caller also compares this stamp with the
                // build time.
                downloadProbesFile.setLastModified(con.getLastModified());
                RuntimeLog.d("Probes", "Probes download took " + (System.currentTimeMillis() - startTime) + "ms");
                dumpHeaders(con);
            } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                downloadProbesFile.delete();
            } else {
                RuntimeLog.d("Probes", "Probes download error - response: " + responseCode + " " + con.getResponseMessage());
                dumpHeaders(con);
                downloadProbesFile.delete();
            }
        } catch (IOException e) {
            // an IO error while sending (or receiving)
            downloadProbesFile.delete();
            RuntimeLog.d("Probes", "Probes download error", e);
        }
    }

    /**
     * Logs every response header value, one line per value, under the same tag as the download
     * messages.
     */
    private static void dumpHeaders(HttpURLConnection con) {
        for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
            for (String value : entry.getValue()) {
                RuntimeLog.d("Probes", "H " + entry.getKey() + ": " + value);
            }
        }
    }

}
