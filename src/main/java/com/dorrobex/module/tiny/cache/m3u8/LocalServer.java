package com.dorrobex.module.tiny.cache.m3u8;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Serves the files of the save folder over HTTP on loopback, on a port the system picks, so that
 * a player can play a finished download as a stream.
 */
class LocalServer implements Runnable {
    private final File mRoot;
    private final ServerSocket mSocket;

    LocalServer(File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "m3u8-server");
        thread.setDaemon(true);
        thread.start();
    }

    int getPort() {
        return mSocket.getLocalPort();
    }

    void close() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket client = mSocket.accept();
                if (mSocket.isClosed()) {
                    client.close(); // came in while the server was closing
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
            String[] request = in.readLine().split(" ");
            while (!in.readLine().isEmpty()) {
                // to the end of the request, so that closing leaves nothing unread
            }
            File file = new File(mRoot, URLDecoder.decode(request[1].split("\\?")[0], "UTF-8")).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(mRoot.getPath() + File.separator);
            String type = file.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t";
            OutputStream out = c.getOutputStream();
            out.write(((found ? "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + file.length()
                    : "HTTP/1.1 404 Not Found\r\nContent-Length: 0") + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            if (found && !request[0].equals("HEAD")) {
                try (InputStream data = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = data.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the player went away, or sent no whole request
        }
    }
}
