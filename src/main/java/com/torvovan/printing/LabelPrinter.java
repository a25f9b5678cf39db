/*
 * Sends text lines to a label printer as plain-text commands (SIZE, GAP, CLS, TEXT, PRINT) over a
 * TCP socket on port 9100. getInstance records the target address in a static field and returns
 * one shared instance. printLabels calls connect, which reuses the open stream or opens a new
 * socket, then writes a label header and one TEXT line per string; the word finish ends each
 * label. The output stream is static and stays open between jobs until close clears it.
 */
package com.torvovan.printing;

import com.torvovan.log.Logger;
import com.torvovan.manager.KitchenManager;
import com.torvovan.sync.PrintCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;

public class LabelPrinter {
    /**
     * Overwritten by every getInstance call, so connect targets the address most recently
     * requested.
     */
    private static String ipAddress = "";
    private static final byte[] crlf = {0x0D, 0x0A};
    private SocketAddress address;
    private Socket socket;
    private static OutputStream stream;
    private InputStream inputStream;
    private static LabelPrinter instance;

    /**
     * On high-density devices three text lines land at y 5, 55 and 105; otherwise at 3, 31 and 59.
     */
    private static final int startY = KitchenManager.isHighDensity() ? 5 : 3;
    private static final int lineStep = KitchenManager.isHighDensity() ? 50 : 28;

    /**
     * The address is set even when the instance already exists, so a new address redirects the
     * shared instance and connect then reconnects.
     */
    public static LabelPrinter getInstance(String ipaddress) {
        LabelPrinter.ipAddress = ipaddress;

        if (instance != null) {
            return instance;
        } else {
            instance = new LabelPrinter();
            return instance;
        }
    }

    /**
     * Opens a keep-alive socket with a 10-second connect timeout when no stream is open. On an
     * unknown host or I/O error it prints the stack trace and returns null, which printLabels
     * reports as a failure.
     */
    public OutputStream connect() {
        // A stream left open to another address is closed first, so the job goes to the printer
        // set now.
        if (stream != null && address != null && !address.equals(new InetSocketAddress(ipAddress, 9100))) {
            close();
        }
        if (stream == null) {
            try {
                if (socket == null || socket.isClosed()) {
                    socket = new Socket();
                    address = new InetSocketAddress(ipAddress, 9100);
                    socket.setKeepAlive(true);
                    socket.connect(address, 10 * 1000);
                    stream = socket.getOutputStream();
                    return stream;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * Each field is cleared in finally, so even a failed close leaves it null and the next connect
     * opens a fresh socket.
     */
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                stream = null;
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }

        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    /**
     * Returns true without writing when the list is null or empty. If connect fails, it clears the
     * socket, calls onFailure and returns false. The header sizes the label in millimetres from
     * KitchenManager and clears the buffer before the first line.
     */
    public boolean printLabels(List<String> strings, PrintCallback printCallback) throws Exception {
        if (strings != null && strings.size() != 0) {
            OutputStream stream = connect();
            if (stream == null) {
                Logger.printLong("无法连接打印机");
                socket = null;
                printCallback.onFailure(87823);
                return false;
            }

            stream.write(("SIZE " + KitchenManager.labelWidth + " mm," + KitchenManager.labelHeight + " mm").getBytes());
            stream.write(crlf);
            stream.write("GAP 2 mm, 0 mm".getBytes());
            stream.write(crlf);
            stream.write("DIRECTION 1".getBytes());
            stream.write(crlf);
            stream.write("CODE PAGE 437".getBytes());
            stream.write(crlf);
            stream.write("CLS".getBytes());
            stream.write(crlf);

            // y restarts at startY for each new label and moves down one lineStep per text line.
            int y = startY;
            for (String string : strings) {
                // "finish" ends the current label and starts a new one
                if (string.equals("finish")) {
                    stream.write(("PRINT 1").getBytes());
                    stream.write(crlf);

                    y = startY;
                    stream.write("CLS".getBytes());
                    stream.write(crlf);
                } else {
                    Logger.printLong("TTTTT string = " + string);
                    int x = 0;

                    int width = KitchenManager.isHighDensity() ? 2 : 1;
                    int height = KitchenManager.isHighDensity() ? 2 : 1;
                    // GBK encoding carries Chinese text. textContent escapes the content so it
                    // cannot end the quoted argument or the command line.
                    stream.write(("TEXT " + x + "," + y + ",\"TSS24.BF2\",0," + width + "," + height + ",\"" + textContent(string) + "\"").getBytes("GBK"));
                    stream.write(crlf);
                    y += lineStep;
                }
            }

        }
        return true;
    }

    /**
     * Each double quote becomes \["] and every control character or DEL becomes a space. For
     * example, a"b followed by CR LF becomes a\["]b and two spaces. A null text becomes the
     * letters null through String.valueOf.
     */
    private static String textContent(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                sb.append("\\[\"]");
            } else if (c < 0x20 || c == 0x7F) {
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
