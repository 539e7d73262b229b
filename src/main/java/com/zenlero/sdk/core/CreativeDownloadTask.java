/*
 * Downloads one creative into AdCacheManager.rootDir unless an up-to-date copy is already there. A
 * first connection supplies only the Last-Modified date and the content length. The file name must
 * resolve inside the cache folder, and the body is then copied through a second stream. In the
 * finally block the URL is removed from the shared pendingFiles set under its lock.
 */
package com.zenlero.sdk.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class CreativeDownloadTask implements Runnable {
    final AdCacheManager state;
    private final String url;
    private final String fileName;

    CreativeDownloadTask(AdCacheManager state, String url, String fileName) {
        this.state = state;
        this.url = url;
        this.fileName = fileName;
    }
    /**
     * 광고 소재를 다운로드 받아서 저장한다
     */
    @Override
    public final void run() {
        File saveLocationName = null;
        HttpURLConnection con = null;
        try {
            long lastModified = 0;
            int contentLength = 0;

            File folder = new File(AdCacheManager.rootDir);
            URL url = new URL(this.url);
            con = (HttpURLConnection) url.openConnection();
            if (con != null) {
                con.setConnectTimeout(1000);
                con.setReadTimeout(2000);
                // A missing Last-Modified header gives 0, and an unknown length gives -1.
                lastModified = con.getHeaderFieldDate("Last-Modified", 0);
                contentLength = con.getContentLength();
            }

            if (!folder.isDirectory()) {
                folder.mkdirs();
                folder.createNewFile();
            }

            // The extension is the text after the first dot; a name with no dot throws here and is
            // logged by the catch below.
            String type = this.fileName.split("\\.")[1];
            if (type.equals("mp4")) {
                saveLocationName = new File(AdCacheManager.rootDir + "/" + this.fileName);
            } else {
                saveLocationName = new File(AdCacheManager.rootDir + "/" + this.fileName);
            }
            if (!isInsideFolder(folder, saveLocationName)) {
                throw new IOException("Invalid file name : " + this.fileName);
            }
            long tmp_lastModified = saveLocationName.lastModified();
            long tmp_fileSize = saveLocationName.length();
            // The download is skipped when the saved copy is at least as new as the server's date
            // and exactly the same size, e.g. a 5000-byte file is kept if the server also reports
            // 5000.
            if (saveLocationName.exists() && (tmp_lastModified >= lastModified)
                    && (tmp_fileSize == contentLength)) {
                // exists file
                new StringBuilder("[creativeDownload] Exists File : ").append(this.url);
                Tracker.logEvent();
            } else {
                Tracker.logEvent();
                // verify...
                if (contentLength != -1) {
                    OutputStream out = new FileOutputStream(saveLocationName);
                    try {
                        InputStream in = url.openStream();
                        AdCacheManager.copyStream(in, out);
                        in.close();
                    } finally {
                        out.close();
                    }
                }
            }
            Tracker.logEvent();
        } catch (Exception ex) {
            new StringBuilder("ERROR ( creativeDownload ) : ").append(ex.getMessage());
            Tracker.logEvent();
        } finally {
            if (con != null) {
                con.disconnect();
            }
            synchronized (AdCacheManager.LOCK) {
            	// The local URL object is out of scope here, so this removes the String field, the
            	// same value the task was given.
            	AdCacheManager.pendingFiles.remove(url);
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A trailing separator stops a sibling such as "/cache2/x" from matching the folder
        // "/cache".
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return filePath.startsWith(folderPath);
    }
}
