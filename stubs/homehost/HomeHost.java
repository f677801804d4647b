/*
 * Stand-in for the home host: a plain device on a loopback port, written for this project, not
 * the host's firmware. It records each frame it reads and answers "01" with "02", "21" with "22"
 * and the scenes it holds ("0c" drops one), and "80" with "81" and the status it holds; its
 * frames are built with the project's own OneOrder.
 */
package homehost;

import com.example.tophome_android.bean.OneOrder;
import com.example.tophome_android.util.BaseUtil;
import com.example.tophome_android.util.DataUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeHost implements Closeable {
    private final String mac;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final List<String> frames = new CopyOnWriteArrayList<String>();
    private final List<String[]> scenes = new CopyOnWriteArrayList<String[]>();
    private volatile String status = "000000000000";

    public HomeHost(String mac, int port) throws IOException {
        this.mac = mac;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "HomeHost");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                final Socket socket = server.accept();
                clients.add(socket);
                start(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Reads frame by frame (head, length, then that many bytes) and answers each one; like a
     * device behind a serial line, it takes a moment before the next one.
     */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[4];
                in.readFully(frame);
                int length = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
                frame = Arrays.copyOf(frame, 4 + length);
                in.readFully(frame, 4, length);
                byte[] reply = answer(frame);
                if (reply != null) {
                    socket.getOutputStream().write(reply);
                    Thread.sleep(50);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the connection is gone
        }
    }

    /**
     * Records the frame and gives its answer, or null where it has none.
     */
    public byte[] answer(byte[] frame) {
        String hex = BaseUtil.byte2HexStr(frame).replace(" ", "");
        frames.add(hex);
        String source = hex.substring(8, 20);
        String order = hex.substring(32, 34);
        String content = hex.substring(34, hex.length() - 2);
        if ("01".equals(order)) {
            return reply(source, "02", "");
        } else if ("21".equals(order)) {
            StringBuilder list = new StringBuilder();
            for (String[] scene : scenes) {
                String name = BaseUtil.str2HexStr(scene[1]);
                list.append(scene[0]).append(String.format("%02X", name.length() / 2)).append(name).append(scene[2]);
            }
            return reply(source, "22", list.toString());
        } else if ("0C".equals(order)) {
            for (String[] scene : scenes) {
                if (scene[0].equals(content)) {
                    scenes.remove(scene);
                }
            }
        } else if ("80".equals(order)) {
            return reply(source, "81", status);
        }
        return null;
    }

    private byte[] reply(String des, String order, String content) {
        return DataUtil.SendHexData(new OneOrder(des, mac, order, content).getFullOrder());
    }

    /**
     * Sends a frame of its own to every connected module.
     */
    public void push(byte[] frame) throws IOException {
        for (Socket socket : clients) {
            socket.getOutputStream().write(frame);
        }
    }

    public void addScene(String num, String name, String picture) {
        scenes.add(new String[]{num, name, picture});
    }

    /**
     * The "81" content: byte 2 non-zero for rain, bytes 4 and 5 non-zero for anti-pinch on.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Each frame read, as upper-case hex.
     */
    public List<String> getFrames() {
        return frames;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : clients) {
            socket.close();
        }
    }
}
