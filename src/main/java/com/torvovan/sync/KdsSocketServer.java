/*
 * Runs a blocking TCP listener on port 9500 that reads one length-prefixed JSON message per
 * connection and hands the decoded object to KitchenManager. ListenThread loops while the shared
 * running flag is set, creates the shared ServerSocket when needed and calls handleConnection.
 * handleConnection accepts a single client, reads a 4-byte length and then that many body bytes,
 * and picks the payload type by marker substrings. It logs the payload through PrintLog and posts
 * it to KitchenManager.orderHandler. Connections are served one after another on that single
 * thread, and the streams and socket of each are closed before the next accept.
 */
package com.torvovan.sync;

import android.content.Context;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.torvovan.log.Logger;
import com.torvovan.log2.PrintLog;
import com.torvovan.util.ByteUtil;
import com.torvovan.util.GsonProvider;
import com.torvovan.manager.KitchenManager;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.KitchenProductItemCombine;
import com.torvovan.mo.SdkKitchenProductItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 共享KDS Socket服务端
 * 在9500端口接收通过Socket推送的单据与商品状态，
 * 并将解析结果投递到KitchenManager的消息队列。
 */
public class KdsSocketServer {

    private ListenThread listener;
    private boolean running = true;
    private ServerSocket serverSocket;

    private static KdsSocketServer instance;

    /**
     * 实例化后需调用startServer才开启监听
     */
    public KdsSocketServer(Context context) {
    }

    /**
     * Creates the shared instance on first use; the constructor does not keep the context it is
     * given.
     */
    public static KdsSocketServer getInstance(Context context) {
        if (instance == null) {
            instance = new KdsSocketServer(context);
        }
        return instance;
    }

    /**
     * Each call starts a new ListenThread, and every listener shares the same serverSocket and
     * running flag.
     */
    public void startServer() {
        listener = new ListenThread();
        listener.start();
        running = true;
    }

    /**
     * 监听线程：按需创建ServerSocket，循环逐个处理Socket连接
     */
    class ListenThread extends Thread {
        @Override
        public void run() {
            // Each pass serves at most one connection. If the ServerSocket cannot be created, for
            // example because the port is taken, serverSocket stays null and handleConnection
            // returns false at once. The loop then tries to bind again after the 300 ms pause.
            while (running) {
                Logger.printLong("server start");

                if (serverSocket == null) {
                    try {
                        Logger.printLong("server renew");
                        // Created once and reused across passes; nothing here closes or clears it,
                        // so later passes skip this block.
                        serverSocket = new ServerSocket(9500);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handleConnection();
                Logger.printLong("server reset");
            }
        }
    }

    /**
     * 处理一次Socket连接：
     * 读取4字节数据长度与对应的JSON正文，解析出KitchenOrder/SdkKitchenProductItem/KitchenProductItemCombine
     * 三种对象之一，并通过KitchenManager的消息Handler派发。
     */
    private boolean handleConnection() {
        Socket socket = null;
        DataInputStream dataIn = null;
        InputStream ins = null;
        DataOutputStream dataOut = null;
        OutputStream outs = null;

        try {
            if (serverSocket == null) {
                return false;
            }
            // accept blocks the listener thread until a client connects. The 10-second read
            // timeout limits how long one slow client can stall the loop, because a timeout
            // surfaces as an IOException and ends that connection.
            socket = serverSocket.accept();
            socket.setSoTimeout(10000);

            ins = socket.getInputStream();
            outs = socket.getOutputStream();
            dataOut = new DataOutputStream(outs);
            dataIn = new DataInputStream(ins);
            byte[] intbytes = new byte[4];
            //读取前4位数据长度
            int dataLength;
            // One read must return the full 4-byte header; a shorter result drops the connection
            // without reading a body.
            if (dataIn.read(intbytes, 0, 4) == 4) {
                dataLength = ByteUtil.bytesToInt(intbytes);
                Logger.printLong("dataLength:" + dataLength);
                // Accepts bodies of 1 to 1,048,575 bytes; a zero, negative or 1 MiB-or-larger
                // length drops the connection before any buffer is allocated.
                if (dataLength <= 0 || dataLength >= 1024 * 1024) {
                    return false;
                }
            } else {
                return false;
            }
            //开始读取数据
            byte[] tmpbyte = new byte[dataLength];
            int pos = 0;
            // read can return fewer bytes than requested, so the loop advances pos until exactly
            // dataLength bytes are in. For dataLength 10 and reads of 6 then 4, pos goes 0, 6, 10
            // and the loop stops.
            do {
                int len = dataIn.read(tmpbyte, pos, dataLength - pos);
                // The client closed before the whole body arrived.
                if (len < 0) {
                    return false;
                }
                pos += len;
            } while (pos != dataLength);

            // Decoded with the platform default charset.
            String resultStr = new String(tmpbyte);
            String clientIp = (socket.getInetAddress() == null ? "" : socket.getInetAddress().getHostAddress());
            Logger.printLong("resultStr inside:" + resultStr);
            // The type is chosen by substring in this order, so a body containing "socketOrder" is
            // handled as an order even if it also contains another marker.
            if (resultStr.contains("socketOrder")) {
                KitchenOrder order = GsonProvider.getGson().fromJson(resultStr, new TypeToken<KitchenOrder>() {
                }.getType());
                if (order.getOrderState() == 11) {
                    PrintLog.writeOrder("共享KDS", "共享整单完成请求", order, clientIp);
                } else if (order.getOrderState() == 12) {
                    PrintLog.writeOrder("共享KDS", "共享整单商品状态更新请求", order, clientIp);
                    if (order.getProductItems() != null) {
                        for (SdkKitchenProductItem item : order.getProductItems()) {
                            PrintLog.writeProductItem("共享KDS", "共享整单商品状态更新请求", item, clientIp);
                        }
                    }
                }
                // Only a state-0 order whose unique uid is not yet in orderQueue is saved; a
                // repeated state-0 order falls to the final branch. Message 1006 has the shorter
                // delay, so it is delivered before 1002, which carries the uid.
                if (KitchenManager.orderQueue.getOrderByUid(order.getUniqueUid()) == null
                        && order.getOrderState() == 0) {//正常单据到来，置入缓存之中
                    Logger.printLong("The normal documents added");
                    KitchenManager.orderQueue.saveOrder(order);
                    KitchenManager.orderHandler.sendMessageDelayed(KitchenManager.orderHandler.obtainMessage(1002, order.getUniqueUid()), 30);
                    KitchenManager.orderHandler.sendEmptyMessageDelayed(1006, 10);
                } else if (order.getOrderState() == 11 //已完成单据到来，修改缓存的单据
                        || order.getOrderState() == 12) {//变更商品状态的单据到来，修改缓存的单据
                    Message msg = new Message();
                    msg.what = 9999;
                    msg.obj = order;
                    KitchenManager.orderHandler.sendMessageDelayed(msg, 50);
                } else {
                    //已存在或其他状态的单据
                    Message msg = new Message();
                    msg.what = 1007;
                    msg.obj = order;
                    KitchenManager.orderHandler.sendMessageDelayed(msg, 50);
                }
            } else if (resultStr.contains("socketProduct") && !resultStr.contains("socketProductCombine")) {
                Type type = new TypeToken<SdkKitchenProductItem>() {
                }.getType();
                SdkKitchenProductItem remind = GsonProvider.getGson().fromJson(resultStr, type);
                PrintLog.writeProductItem("共享KDS", "共享菜品状态更新请求", remind, clientIp);
                // A single item is flagged as operated before dispatch; a combine payload flags
                // each item it contains instead.
                remind.setOperated(true);
                Message msg = new Message();
                msg.what = 8888;
                msg.obj = remind;
                KitchenManager.orderHandler.sendMessageDelayed(msg, 50);
            } else if (resultStr.contains("socketProductCombine")) {
                Type type = new TypeToken<KitchenProductItemCombine>() {
                }.getType();
                KitchenProductItemCombine remind = GsonProvider.getGson().fromJson(resultStr, type);
                PrintLog.writeProductCombine("共享KDS", "共享菜品状态更新请求", remind, clientIp);

                for (SdkKitchenProductItem combineItem : remind.getProductItems()) {
                    combineItem.setOperated(true);
                }
                Message msg = new Message();
                msg.what = 8888;
                msg.obj = remind;
                KitchenManager.orderHandler.sendMessageDelayed(msg, 50);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The Data wrappers, the raw socket streams and the socket itself are each closed in
            // their own try, so a failure in one close does not skip the others.
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outs != null) {
                try {
                    outs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every path returns false, and the listener loop ignores the result.
        return false;
    }
}
