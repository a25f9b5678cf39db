/*
 * Each request is logged under the instance lock before the switches are checked, so requests()
 * also lists refused calls. A failNext suffix is used up by the first path that ends with it. An
 * unknown path answers 404, a runtime exception answers 500, and a JSON error answers status error
 * with HTTP 200. Ids for print jobs, stock flows and tokens all come from one counter.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvovan.http.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the cloud API the station talks to: area-domain lookup (dispatch and backup),
 * sign-in, service status, producers, appointment produce status, finished products, cross-store
 * print jobs, stock flows, cook performance, KDS states and messages.
 *
 * A JDK HTTP server on 127.0.0.1 with in-memory state seeded from cloud-seed.json (accounts with
 * their passwords and producers). Every answer is the envelope
 * {"status":"success"|"error","data":...,"messages":[...]}. The service-status path is a licence
 * check: it always answers that the service has expired; it never grants.
 */
public final class CloudStandIn {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();

    // what arrived: {path, body}, and the paths that answer an error once
    private final List<String[]> received = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private boolean dispatchDown;

    private long nextId = 1000;
    private final Map<Long, Integer> produceStatus = new HashMap<>();
    private final List<String> producedItems = new ArrayList<>();
    private final List<JSONObject> printJobs = new ArrayList<>();
    private final Set<Long> finishedJobs = new HashSet<>();
    private final Set<String> clientSettings = new HashSet<>();
    private long lastJobTime;
    private final Map<Long, Boolean> stockFlows = new HashMap<>();
    private final List<String> performances = new ArrayList<>();
    private final Map<Long, Map<Long, Integer>> itemStates = new HashMap<>();
    private final Map<Long, Integer> orderStates = new HashMap<>();
    private final List<String> notices = new ArrayList<>();

    public static CloudStandIn start(int port) throws IOException {
        CloudStandIn cloud = new CloudStandIn(port);
        cloud.server.start();
        return cloud;
    }

    private CloudStandIn(int port) throws IOException {
        try (InputStream in = CloudStandIn.class.getResourceAsStream("cloud-seed.json")) {
            if (in == null) {
                throw new IOException("standin/cloud-seed.json is not on the class path");
            }
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                accounts.put(list.getJSONObject(i).getString("account"), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("cloud-seed.json cannot be read", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- switches and accessors for tests --------------------------------------------------------

    /** The dispatch path answers HTTP 500 while down (the backup path still answers). */
    public synchronized void setDispatchDown(boolean down) {
        dispatchDown = down;
    }

    /** Replaces the producers an account's back office has set up. */
    public synchronized void setProducers(String account, JSONArray producers) throws JSONException {
        accounts.get(account).put("producers", producers);
    }

    /** The next request whose path ends with the suffix answers status error. */
    public synchronized void failNext(String pathSuffix) {
        failures.add(pathSuffix);
    }

    /** The JSON bodies received on paths ending with the suffix, oldest first. */
    public synchronized List<String> requests(String pathSuffix) {
        List<String> bodies = new ArrayList<>();
        for (String[] request : received) {
            if (request[0].endsWith(pathSuffix)) {
                bodies.add(request[1]);
            }
        }
        return bodies;
    }

    /** Store side: a cashier creates a print job for a station's client number. Returns its uid. */
    public synchronized long addPrintJob(String clientNo, long fromUserId, String printContent) {
        // strictly increasing times, so a cursor on createDateTime never skips a job
        lastJobTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastJobTime + 1000);
        long uid = ++nextId;
        printJobs.add(obj("uid", uid, "fromUserId", fromUserId, "clientNo", clientNo,
                "createDateTime", format(lastJobTime), "printContent", printContent));
        clientSettings.add(clientNo);
        return uid;
    }

    public synchronized boolean isPrintJobFinished(long uid) {
        return finishedJobs.contains(uid);
    }

    public synchronized boolean hasClientSetting(String clientNo) {
        return clientSettings.contains(clientNo);
    }

    public synchronized Integer produceStatus(long appointmentUid) {
        return produceStatus.get(appointmentUid);
    }

    public synchronized int producedItemCount() {
        return producedItems.size();
    }

    public synchronized boolean isStockFlowAccepted(long id) {
        return Boolean.TRUE.equals(stockFlows.get(id));
    }

    /** Store side: a product order exists with this KDS state (15 and above: verified). */
    public synchronized void putProductOrder(long orderId, int kdsState) {
        orderStates.put(orderId, kdsState);
    }

    /** The order's KDS state; null for an unknown order. */
    public synchronized Integer kdsState(long orderId) {
        return orderStates.get(orderId);
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String answer;
        synchronized (this) {
            received.add(new String[]{path, body});
            if (dispatchDown && path.startsWith("dispatch/")) {
                code = 500;
                answer = error("服务不可用");
            } else if (takeFailure(path)) {
                answer = error("服务繁忙，请稍后再试");
            } else {
                try {
                    answer = route(path, body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
                } catch (JSONException e) {
                    answer = error("请求数据错误:" + e.getMessage());
                } catch (RuntimeException e) {
                    code = 500;
                    answer = error(String.valueOf(e));
                }
                if (answer == null) {
                    code = 404;
                    answer = error("接口不存在:" + path);
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean takeFailure(String path) {
        for (Iterator<String> it = failures.iterator(); it.hasNext(); ) {
            if (path.endsWith(it.next())) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The answer to a request, or null for a path the cloud does not have. */
    private String route(String path, JSONObject req) throws JSONException {
        String[] parts = path.split("/", 3);
        if (parts.length < 3) {
            return null;
        }
        if ((parts[0].equals("dispatch") || parts[0].equals("backup")) && parts[1].equals("area-domain")) {
            return areaDomains(parts[2]);
        }
        if (path.equals("store/crossStorePrint/add")) {
            long uid = addPrintJob(req.getString("clientNo"), req.optLong("fromUserId"), req.getString("printContent"));
            return ok(obj("uid", uid));
        }
        if (!parts[0].equals("api") && !parts[0].equals("msg")) {
            return null;
        }
        JSONObject account = accounts.get(parts[1]);
        if (account == null) {
            return error("账号不存在");
        }
        switch (parts[2]) {
            case "user/signin/":
            case "user/signin":
                return signIn(account, req);
            case "pos/v1/user/queryVipUserForType3900":
                long now = System.currentTimeMillis();
                return ok(obj("haveConfig", 1, "expired", 1,
                        "startDatetime", format(now - 366 * DAY), "endDatetime", format(now - DAY)));
            case "pos/v1/producer/queryAllProducer":
                return ok(account.getJSONArray("producers"));
            case "pos/v1/appointment/updateProduceStatus":
                if (!req.has("appointmentUid") || !req.has("produceStatus")) {
                    return error("缺少预约单信息");
                }
                produceStatus.put(req.getLong("appointmentUid"), req.getInt("produceStatus"));
                return ok(obj("appointmentUid", req.getLong("appointmentUid"), "produceStatus", req.getInt("produceStatus")));
            case "pos/v1/product/produceByFinishedProducts":
                return ok(obj("count", keep(req.optJSONArray("items"), producedItems)));
            case "pos/v1/crossStorePrint/kdsQueryCrossStorePrintInfos":
                return queryPrintJobs(req);
            case "pos/v1/crossStorePrint/finishCrossStorePrintInfo":
                return finishPrintJobs(req.optJSONArray("finishCrossStorePrintInfoDtos"));
            case "pos/v1/crossStorePrint/delCrossStoreKdsSetting":
                return deleteClientSetting(req.optString("clientNo"));
            case "openapi/v1/stockFlowOpenApi/resetUnitBuyPriceToCreateStockFlow":
                JSONObject stockFlow = req.optJSONObject("stockFlow");
                if (stockFlow == null || stockFlow.optJSONArray("items") == null || stockFlow.getJSONArray("items").length() == 0) {
                    return error("货流单明细为空");
                }
                long id = ++nextId;
                stockFlows.put(id, false);
                return ok(obj("id", id));
            case "openapi/v1/stockFlowOpenApi/acceptStockFlowOut":
                long stockFlowId = req.optLong("stockFlowId", -1);
                if (!stockFlows.containsKey(stockFlowId)) {
                    return error("货流单不存在");
                }
                stockFlows.put(stockFlowId, true);
                return ok(obj("id", stockFlowId));
            case "pos/v1/cook/addCookPerformance":
            case "pos/v1/cook/addOrderCookPerformance":
                return ok(obj("count", keep(req.optJSONArray("performanceList"), performances)));
            case "pos/v1/productOrder/changeKdsState":
                return changeKdsState(req);
            case "pos/v1/productOrder/queryProductOrders":
                return queryProductOrders(req.optJSONArray("productOrderIdSet"));
            case "pos/v1/message/mealnotice":
            case "pos/v1/message/report":
                notices.add(req.toString());
                return ok(obj("count", notices.size()));
            default:
                return null;
        }
    }

    private String areaDomains(String account) throws JSONException {
        if (!accounts.containsKey(account)) {
            return error("账号不存在");
        }
        return ok(new JSONArray()
                .put(obj("name", ApiUrls.API_DOMAIN_KEY, "url", baseUrl() + "api/" + account + "/"))
                .put(obj("name", "message", "url", baseUrl() + "msg/" + account + "/")));
    }

    private String signIn(JSONObject account, JSONObject req) throws JSONException {
        if (!account.getString("account").equals(req.optString("account"))
                || !account.getString("password").equals(req.optString("password"))) {
            return error("账号或密码错误");
        }
        String token = "tk" + (++nextId) + Long.toHexString(System.nanoTime());
        return ok(obj("token", token, "account", account.getString("account")));
    }

    private String queryPrintJobs(JSONObject req) throws JSONException {
        String clientNo = req.optString("clientNo");
        if (clientNo.isEmpty()) {
            return error("设备号为空");
        }
        String startTime = req.optString("startTime");
        int pageSize = req.optInt("pageSize", 200) > 0 ? req.optInt("pageSize", 200) : 200;
        JSONArray page = new JSONArray();
        for (JSONObject job : printJobs) {
            if (page.length() < pageSize && clientNo.equals(job.getString("clientNo"))
                    && job.getString("createDateTime").compareTo(startTime) >= 0) {
                page.put(job);
            }
        }
        return ok(page);
    }

    private String finishPrintJobs(JSONArray dtos) throws JSONException {
        if (dtos == null || dtos.length() == 0) {
            return error("缺少打印完成信息");
        }
        int finished = 0;
        for (int i = 0; i < dtos.length(); i++) {
            long uid = dtos.getJSONObject(i).optLong("crossStorePrintInfoUid");
            for (JSONObject job : printJobs) {
                if (job.getLong("uid") == uid && finishedJobs.add(uid)) {
                    finished++;
                }
            }
        }
        return ok(obj("finished", finished));
    }

    private String deleteClientSetting(String clientNo) throws JSONException {
        if (clientNo.isEmpty()) {
            return error("设备号为空");
        }
        boolean removed = clientSettings.remove(clientNo);
        printJobs.removeIf(job -> clientNo.equals(job.optString("clientNo")));
        return ok(obj("clientNo", clientNo, "removed", removed));
    }

    private String changeKdsState(JSONObject req) throws JSONException {
        JSONArray states = req.optJSONArray("itemsSate");
        if (!req.has("orderId") || states == null) {
            return error("缺少订单信息");
        }
        long orderId = req.getLong("orderId");
        if (!itemStates.containsKey(orderId)) {
            itemStates.put(orderId, new HashMap<>());
        }
        Map<Long, Integer> items = itemStates.get(orderId);
        for (int i = 0; i < states.length(); i++) {
            items.put(states.getJSONObject(i).getLong("itemUid"), states.getJSONObject(i).getInt("kdsState"));
        }
        // the order is as far as its least advanced item
        int state = Integer.MAX_VALUE;
        for (int itemState : items.values()) {
            state = Math.min(state, itemState);
        }
        if (!items.isEmpty()) {
            orderStates.put(orderId, state);
        }
        return ok(obj("orderId", orderId, "kdsState", orderStates.get(orderId)));
    }

    private String queryProductOrders(JSONArray ids) throws JSONException {
        JSONArray orders = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Integer state = kdsState(ids.getLong(i));
            if (state != null) {
                orders.put(obj("id", ids.getLong(i), "kdsState", state));
            }
        }
        return ok(orders);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Keeps the array's elements and returns how many are kept in all; an empty array is refused. */
    private static int keep(JSONArray array, List<String> into) throws JSONException {
        if (array == null || array.length() == 0) {
            throw new JSONException("列表为空");
        }
        for (int i = 0; i < array.length(); i++) {
            into.add(array.get(i).toString());
        }
        return into.size();
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static String ok(Object data) {
        return obj("status", "success", "data", data, "messages", new JSONArray()).toString();
    }

    private static String error(String message) {
        return obj("status", "error", "messages", new JSONArray().put(message)).toString();
    }

    private static String format(long millis) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
    }
}
