/*
 * Stand-in for the network receipt and label printers. The app (printing/ReceiptPrinter and
 * printing/LabelPrinter) opens a raw TCP connection to port 9100, writes one print job (ESC/POS
 * commands with GBK text for receipts, TSPL text commands for labels) and closes the connection.
 * This class listens on 127.0.0.1 instead of a device and keeps the bytes of every connection
 * as one job; it prints nothing and answers nothing.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrinterStandIn {
    public static final int DEFAULT_PORT = 9100;
    private static final Charset GBK = Charset.forName("GBK");

    private final int port;
    private final List<byte[]> jobs = new ArrayList<>();
    private final Set<Socket> openSockets = new HashSet<>();
    private ServerSocket serverSocket;
    private volatile boolean running;

    public PrinterStandIn() {
        this(DEFAULT_PORT);
    }

    /**
     * port 0 picks a free port; getPort() tells which.
     */
    public PrinterStandIn(int port) {
        this.port = port;
    }

    /**
     * Binds 127.0.0.1:port and accepts connections on a daemon thread.
     */
    public synchronized PrinterStandIn start() throws IOException {
        if (running) {
            return this;
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = server;
        running = true;
        Thread acceptThread = new Thread(this::acceptLoop, "printer-standin-" + server.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    public int getPort() {
        ServerSocket server = serverSocket;
        return server == null ? port : server.getLocalPort();
    }

    /**
     * Closes the listening socket and any open connection; bytes already received on an open
     * connection are kept as a job.
     */
    public void stop() {
        List<Socket> toClose;
        synchronized (this) {
            running = false;
            closeQuietly(serverSocket);
            toClose = new ArrayList<>(openSockets);
        }
        for (Socket socket : toClose) {
            closeQuietly(socket);
        }
    }

    /**
     * The received jobs in arrival order (one per connection that sent at least one byte).
     */
    public synchronized List<byte[]> jobs() {
        return new ArrayList<>(jobs);
    }

    public synchronized int jobCount() {
        return jobs.size();
    }

    /**
     * Job i decoded as GBK, the charset the app writes printer text in.
     */
    public synchronized String jobText(int i) {
        return new String(jobs.get(i), GBK);
    }

    public synchronized void clear() {
        jobs.clear();
    }

    /**
     * Waits until at least n jobs are kept or timeoutMs has passed; true when n were reached.
     * An interrupt ends the wait early (the flag stays set).
     */
    public synchronized boolean awaitJobs(int n, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (jobs.size() < n) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return jobs.size() >= n;
            }
        }
        return true;
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                synchronized (this) {
                    openSockets.add(socket);
                }
                Thread reader = new Thread(() -> readJob(socket), "printer-standin-job");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // stop() closed the server socket, or accept failed: the loop ends when stopped.
            }
        }
    }

    /**
     * A job ends when the app closes the connection.
     */
    private void readJob(Socket socket) {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (InputStream in = socket.getInputStream()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                received.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // reset or closed by stop(): keep what arrived
        } finally {
            closeQuietly(socket);
            synchronized (this) {
                openSockets.remove(socket);
                if (received.size() > 0) {
                    jobs.add(received.toByteArray());
                    notifyAll();
                }
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
