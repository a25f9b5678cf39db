/*
 * Sends text lines to a receipt printer over a TCP socket on port 9100, with byte commands for
 * initialising, line spacing, font mode and cutting. getInstance stores the target address in a
 * static field and returns one shared instance. printReceipt calls connect and writes each line in
 * GBK after re-sending the setup commands, then feeds and cuts the paper. The static output stream
 * stays open between calls until close clears it.
 */
package com.torvovan.printing;

import com.torvovan.log.Logger;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.sync.PrintCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;

public class ReceiptPrinter {
    private static String ipAddress = "";
    private SocketAddress address;
    private Socket socket;
    private static OutputStream stream;
    private InputStream inputStream;

    private static final byte[] crlf = {0x0D, 0x0A};
    private static final byte[] fontModeCommand = {0x1C, 0x21, 12, 0x1b, 0x21, 0x30};
    public static final byte[] initCommand = {0x1b, 0x40};
    public static final byte[] defaultSpacingCommand = {0x1b, 0x32};
    public static byte[] cutCommand = {0x1d, 0x56, 0x00};

    private static ReceiptPrinter instance;

    public static ReceiptPrinter getInstance(String ipaddress) {
        ReceiptPrinter.ipAddress = ipaddress;

        if (instance != null) {
            return instance;
        } else {
            instance = new ReceiptPrinter();
            return instance;
        }
    }

    /**
     * Gets the already-open stream through connect and sends the init and default-spacing
     * commands. Errors are ignored, so the line that follows is still written.
     */
    private void initPrinter() {
        OutputStream stream = connect();

        try {
            stream.write(initCommand);
            stream.flush();

            stream.write(defaultSpacingCommand);
            stream.flush();
        } catch (Exception e) {

        }
    }

    /**
     * Each field is nulled in finally, so the next connect starts a new socket even after a failed
     * close.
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
     * Same reuse and address check as the label printer, but with a 6-second connect timeout; on
     * failure it prints the stack trace and returns null.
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
                    socket.connect(address, 6 * 1000);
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
     * If connect fails, the socket field is cleared and onFailure is called. onSuccess is called
     * only after every line, the feed and the cut are written and flushed. Write errors propagate
     * as exceptions rather than reaching the callback.
     */
    public void printReceipt(List<String> strings, PrintCallback printCallback) throws Exception {
        if (strings != null && strings.size() != 0) {
            OutputStream stream = connect();

            if (stream == null) {
                Logger.printLong("无法连接打印机");
                socket = null;
                printCallback.onFailure(87823);
            } else {
                for (String string : strings) {
                    Logger.printLong("TTTTT string = " + string);
                    // The setup commands go before every line, and the font mode command too when
                    // text-plus is on, so each line starts from the same printer state.
                    initPrinter();
                    if (KitchenSettings.isPrintTextPlusIv()) {
                        stream.write(fontModeCommand);
                    }
                    stream.write(string.getBytes("GBK"));
                    stream.write(crlf);
                }

                // Four blank lines feed the paper before the cut command.
                stream.write(crlf);
                stream.write(crlf);
                stream.write(crlf);
                stream.write(crlf);

                stream.write(cutCommand);

                stream.flush();
                printCallback.onSuccess();
            }
        }
    }

}
