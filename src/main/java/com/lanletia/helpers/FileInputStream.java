package com.lanletia.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Inside this package, the simple name FileInputStream means this class, not
 * java.io.FileInputStream.
 */
public class FileInputStream {

    /**
     * Copies the response body into outputFile in 1 KB chunks. Errors are printed, not thrown. The
     * returned stream has already been read to its end, and is null if the connection or the
     * download failed.
     */
    public static InputStream downloadFile(String url, File outputFile) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.connect();
            inputStream = c.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bytesRead);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A download that failed part way gives null too, not the stream of a partial file.
            inputStream = null;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }
}
