/*
 * Stand-in for the WiFi module library (com.topband.wificontrol), written for this project: a
 * module is one TCP connection to the home host's WiFi module.
 */
package com.topband.wificontrol;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * One TCP connection; a reader thread hands every chunk it reads to the module's callback.
 */
public class WifiModule {
    private final int number;
    private final Socket socket = new Socket();
    private volatile ModuleCallback callback;

    WifiModule(int number, String ip, int port) {
        this.number = number;
        try {
            socket.connect(new InetSocketAddress(ip, port), 3000);
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "WifiModule-" + number);
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            close();
        }
    }

    private void read() {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                ModuleCallback receiver = callback;
                if (receiver != null) {
                    receiver.RcvDataNotify(this, Arrays.copyOf(buffer, count));
                }
            }
        } catch (IOException e) {
            // the connection is gone
        }
        close();
    }

    public int GetModuleNumber() {
        return number;
    }

    public void SetModuleCallback(ModuleCallback callback) {
        this.callback = callback;
    }

    public boolean ConnectOrNot() {
        return socket.isConnected() && !socket.isClosed();
    }

    public void SendBytes(byte[] buffer, int offset, int count) throws IOException {
        socket.getOutputStream().write(buffer, offset, count);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }
}
