/*
 * A stand-in for the servers the app calls, which can't be had (issue 3): a small JDK HTTP server on
 * a free loopback port that serves every path the app uses, each worked out from the request and a
 * small data file of its own in stubs/data. The app reaches it through its one server setting,
 * Constants.serverBaseUrl. The start command (AppStart) and the tests (AppTestBase.server()) start it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.engine.EngineDataWriter;

public class StubServer implements HttpHandler {

    /** The sign-in fields, in the order the app reads them. */
    static final String[] LOGON_FIELDS = {"company_name", "full_name", "first_name", "last_name",
            "email_address", "zip_code", "product_name", "product_version", "show_eula",
            "download_filename", "days_remaining", "pub_date", "frequency", "market_exp_date",
            "cac_purchase", "cac_flag", "product_id", "plugins", "history_adjustment_flag",
            "runlist_update_minutes", "show_vehicle_history_warning", "agreements_required"};

    /** When true, sign-in answers paid (days left, market access, CAC purchase). Only test code sets it. */
    public volatile boolean paid;
    /** What the count endpoints and /activity received: each request's path and query values. */
    public final List<Map<String, String>> counts = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded media by the name it is served under (/media/NAME), and the count per saved vehicle. */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    public final Map<String, Integer> mediaCounts = new ConcurrentHashMap<>();
    /** Pending trade appraisals by id, as received. */
    public final Map<Integer, JSONObject> appraisals = new ConcurrentHashMap<>();

    private static StubServer shared;
    private final File data;
    private final HttpServer http;
    private byte[] engineZip;

    /** The one server of this JVM, started on first use with the data in stubs/data. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(new File("stubs/data"));
        }
        return shared;
    }

    public StubServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    /** The address to set as the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if (path.endsWith("/logon")) {
            logon(ex, q);
        } else if (path.equals("/carfax") || path.equals("/autocheck")) {
            String report = load(path.substring(1) + ".json").optString(q.get("vin"), null);
            json(ex, report == null ? answer(2, "No report found for VIN " + q.get("vin"))
                    : answer(0, "Report found").put(path.substring(1) + "_report",
                            new JSONObject().put("vin", q.get("vin")).put("full_report", report)));
        } else if (path.equals("/cacautocheck")) {
            JSONObject health = load("cacautocheck.json").optJSONObject(q.get("vin"));
            json(ex, health == null ? answer(2, "No policy check found for VIN " + q.get("vin"))
                    : answer(0, "Policy check found").put("cac_autocheck_health", health));
        } else if (path.equals("/cacprofit")) {
            json(ex, answer(0, "Estimates computed").put("cac_profit_estimate_result", profit(q)));
        } else if (path.equals("/demandindex")) {
            JSONObject byRegion = load("demandindex.json").optJSONObject(q.get("uvc"));
            String zip = q.getOrDefault("zip", "");
            JSONObject figures = byRegion == null ? null : byRegion.optJSONObject(zip.isEmpty() ? "" : zip.substring(0, 1));
            JSONObject indexes = new JSONObject().put("uvc", q.get("uvc")).put("zip", zip)
                    .put("modelname", q.getOrDefault("modelname", "")).put("scope", figures == null ? "national" : "regional");
            if (byRegion != null) {
                JSONObject f = figures == null ? byRegion.getJSONObject("national") : figures;
                for (String k : new String[]{"DemandIndex", "DaysToTurn", "Supply"}) {
                    indexes.put(k, f.get(k));
                }
            }
            json(ex, (byRegion == null ? answer(3, "No demand figures for UVC " + q.get("uvc")) : answer(0, "Demand figures found"))
                    .put("demand_indexes", byRegion == null ? new JSONObject() : indexes));
        } else if (path.equals("/charts")) {
            json(ex, charts(q.get("uvc")));
        } else if (path.equals("/photo")) {
            JSONObject sizes = load("photo.json").optJSONObject(q.get("uvc"));
            String size = q.getOrDefault("size", "large");
            json(ex, sizes == null || !sizes.has(size) ? answer(3, "No photo for UVC " + q.get("uvc"))
                    : answer(0, "Photo found").put("photo", new JSONObject().put("uvc", q.get("uvc"))
                            .put("size", size).put("imageURL", base(ex) + "/media/" + sizes.getString(size))));
        } else if (path.equals("/marketreportvalues")) {
            json(ex, market(q.get("uvc"), q.getOrDefault("region", "A")));
        } else if (path.equals("/usermedia")) {
            byte[] bytes = Base64.getMimeDecoder().decode(body(ex));
            String name = (media.size() + 1) + "-" + q.get("quicklistid") + "." + q.getOrDefault("fileextension", "bin");
            media.put(name, bytes);
            int count = mediaCounts.merge(q.get("quicklistid"), 1, Integer::sum);
            json(ex, answer(0, "Media saved").put("mediatype", q.get("mediatype"))
                    .put("media_url", base(ex) + "/media/" + name).put("attachmentcount", count));
        } else if (path.equals("/PririLin/AddPendingTradeAppraisal")) {
            int id;
            synchronized (appraisals) {
                id = appraisals.size() + 1;
                appraisals.put(id, new JSONObject(new String(body(ex), StandardCharsets.UTF_8)));
            }
            json(ex, new JSONObject().put("Success", true).put("Message", "Pending appraisal added")
                    .put("PendingAppraisalId", id));
        } else if (path.equals("/TradeAppraisal.php")) {
            tradeAppraisal(ex, q);
        } else if (path.startsWith("/pda/vehiclespecs/")) {
            File pdf = new File(data, "vehiclespecs/" + path.substring(18));
            boolean found = !path.substring(18).contains("/") && pdf.isFile();
            send(ex, found ? 200 : 500, "application/pdf", found ? Files.readAllBytes(pdf.toPath()) : new byte[0]);
        } else if (path.startsWith("/pda/downloads/")) {
            JSONArray users = load("logon.json").getJSONArray("users");
            boolean listed = false;
            for (int i = 0; i < users.length(); i++) {
                listed |= users.getJSONObject(i).getString("download_filename").equals(path.substring(15));
            }
            send(ex, listed ? 200 : 404, "application/zip", listed ? engineZip() : new byte[0]);
        } else if (path.endsWith("/countMobileActivityByCode") || path.endsWith("/countIPhoneDataDownload")
                || path.equals("/activity")) {
            Map<String, String> got = new LinkedHashMap<>(q);
            got.put("path", path.substring(path.lastIndexOf('/') + 1));
            counts.add(got);
            if (path.equals("/activity")) {
                json(ex, answer(0, "Usage counts recorded").put("recorded", counts.size()));
            } else {
                send(ex, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><int>" + counts.size()
                        + "</int>").getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/media/")) {
            String name = path.substring(7);
            File file = new File(data, "media/" + name);
            byte[] bytes = media.containsKey(name) ? media.get(name)
                    : !name.contains("/") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            send(ex, bytes == null ? 404 : 200, name.endsWith(".html") ? "text/html" : "application/octet-stream",
                    bytes == null ? new byte[0] : bytes);
        } else if (path.equals("/gview")) {
            html(ex, 200, "<html><body><embed src=\"" + q.getOrDefault("url", "") + "\" type=\"application/pdf\" width=\"100%\" height=\"100%\"></body></html>");
        } else {
            send(ex, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sign-in: the user and password listed in logon.json, answered unpaid unless paid is set. */
    private void logon(HttpExchange ex, Map<String, String> q) throws Exception {
        String user = q.getOrDefault("username", "");
        String password = q.containsKey("password") ? q.get("password") : q.getOrDefault("Password", "");
        JSONArray users = load("logon.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(user) && u.getString("password").equals(password)) {
                Map<String, Object> plan = new LinkedHashMap<>();
                plan.put("days_remaining", paid ? 365 : 0);
                plan.put("market_exp_date", paid ? new SimpleDateFormat("M/dd/yyyy hh:mm:ss a")
                        .format(new Date(System.currentTimeMillis() + 365L * 86400000L)) : "1/01/2020 12:00:00 AM");
                plan.put("cac_purchase", paid ? "Y" : "N");
                plan.put("cac_flag", paid ? "Y" : "N");
                JSONArray plugins = new JSONArray(u.getJSONArray("plugins").toString());
                for (int p = 0; p < plugins.length(); p++) {
                    JSONObject plugin = plugins.getJSONObject(p);
                    if (plugin.getString("url").startsWith("/")) {
                        plugin.put("url", base(ex) + plugin.getString("url"));
                    }
                }
                plan.put("plugins", plugins);
                JSONObject result = new JSONObject();
                for (String field : LOGON_FIELDS) {
                    result.put(field, plan.containsKey(field) ? plan.get(field) : u.get(field));
                }
                json(ex, answer(0, "Welcome " + u.getString("full_name")).put("logon_result", result));
                return;
            }
        }
        json(ex, answer(1, "Invalid user name or password."));
    }

    /**
     * Per term: down payment, amount financed, monthly payment, advance and dealer profit (against the
     * dealer's cost, the value less the usual markup) for a vehicle sold at the value sent, from the
     * participation (purchase or folio) and the down payment percentage.
     */
    private JSONObject profit(Map<String, String> q) throws Exception {
        JSONObject rates = load("cacprofit.json");
        double value = Double.parseDouble(q.get("vehicle_value").replaceAll("[^0-9.]", ""));
        double downPct = Double.parseDouble(q.get("down_payment_pct"));
        boolean purchase = "true".equalsIgnoreCase(q.get("purchase"));
        double cost = value / (1 + rates.getDouble("markup_pct") / 100);
        double down = value * downPct / 100;
        double financed = value * (1 + rates.getDouble("salesTaxPct") / 100) - down;
        double advance = financed * rates.getJSONObject("advance_pct").getDouble(purchase ? "purchase" : "folio") / 100;
        JSONArray estimates = new JSONArray();
        JSONArray terms = rates.getJSONArray("terms");
        for (int i = 0; i < terms.length(); i++) {
            int term = terms.getInt(i);
            double apr = rates.getJSONObject("apr_pct").getDouble(String.valueOf(term));
            double r = apr / 1200;
            double payment = financed * r / (1 - Math.pow(1 + r, -term));
            estimates.put(new JSONObject().put("Term", term).put("APR", apr).put("DownPayment", Math.round(down))
                    .put("AmountFinanced", Math.round(financed)).put("MonthlyPayment", Math.round(payment * 100) / 100.0)
                    .put("Advance", Math.round(advance)).put("DealerProfit", Math.round(down + advance - cost)));
        }
        return new JSONObject().put("Estimates", estimates).put("GAP", rates.getString("GAP"))
                .put("VSC", rates.getString("VSC")).put("dealerRating", rates.getString("dealerRating"))
                .put("salesTaxPct", rates.getString("salesTaxPct"))
                .put("participation", purchase ? "purchase" : "folio").put("vehicle_value", value);
    }

    private JSONObject charts(String uvc) throws Exception {
        JSONObject d = load("charts.json").optJSONObject(uvc);
        if (d == null) {
            return answer(3, "No trend charts for UVC " + uvc);
        }
        JSONArray vehicle = d.getJSONArray("vehicle");
        JSONArray segment = d.getJSONArray("segment");
        int last = vehicle.length() - 1;
        double change = 100.0 * (vehicle.getDouble(last) - vehicle.getDouble(0)) / vehicle.getDouble(0);
        double segmentChange = 100.0 * (segment.getDouble(last) - segment.getDouble(0)) / segment.getDouble(0);
        return answer(0, "Trend charts found").put("vehicle_charts", new JSONObject()
                .put("CategoryTrendChart", new JSONObject().put("title", d.getString("Category"))
                        .put("labels", d.get("months")).put("values", d.get("category")))
                .put("HistoricalTrendChart", new JSONObject().put("title", uvc).put("labels", d.get("months"))
                        .put("values", vehicle).put("changePct", Math.round(change * 10) / 10.0))
                .put("SegmentAnalysisChart", new JSONObject().put("title", d.getString("Segment"))
                        .put("labels", d.get("months")).put("values", segment)
                        .put("vehicleVsSegmentPct", Math.round((change - segmentChange) * 10) / 10.0)));
    }

    /** The sales of the UVC in the region (A for all), with the regions and sale types among them and their counts. */
    private JSONObject market(String uvc, String region) throws Exception {
        JSONObject d = load("marketreportvalues.json");
        JSONArray sales = d.getJSONObject("sales").optJSONArray(uvc);
        if (sales == null) {
            return answer(3, "No market sales for UVC " + uvc);
        }
        JSONArray values = new JSONArray();
        for (int i = 0; i < sales.length(); i++) {
            if (region.equals("A") || region.equals(sales.getJSONObject(i).getString("Region"))) {
                values.put(sales.getJSONObject(i));
            }
        }
        return answer(0, values.length() + " sales found").put("market_report_values", new JSONObject()
                .put("regionCodes", counted(d.getJSONArray("regions"), values, "Region"))
                .put("saletypeCodes", counted(d.getJSONArray("saletypes"), values, "SaleType"))
                .put("marketValues", values));
    }

    private static JSONArray counted(JSONArray codes, JSONArray values, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < codes.length(); i++) {
            JSONObject code = new JSONObject(codes.getJSONObject(i).toString());
            int n = 0;
            for (int j = 0; j < values.length(); j++) {
                n += values.getJSONObject(j).getString(key).equals(code.getString("Code")) ? 1 : 0;
            }
            if (n > 0) {
                out.put(code.put("Count", String.valueOf(n)));
            }
        }
        return out;
    }

    private void tradeAppraisal(HttpExchange ex, Map<String, String> q) throws Exception {
        String id = q.getOrDefault("PendingAppraisalId", "");
        JSONObject appraisal = id.matches("\\d{1,9}") ? appraisals.get(Integer.valueOf(id)) : null;
        if (appraisal == null) {
            html(ex, 404, "<html><body><p>No pending appraisal " + id + "</p></body></html>");
            return;
        }
        JSONObject info = appraisal.getJSONObject("PendingAppraisalInfo");
        StringBuilder rows = new StringBuilder();
        for (String k : new String[]{"CustomerName", "Vin", "UVC", "Mileage", "ACV", "VehicleCondition"}) {
            rows.append("<tr><th>").append(k).append("</th><td>").append(info.opt(k)).append("</td></tr>");
        }
        html(ex, 200, "<html><body><h3>Pending appraisal " + id + " for "
                + q.get("UserId") + "</h3><table>" + rows + "</table></body></html>");
    }

    /** A zip of the engine's hand-made data set (EngineDataWriter), made once. */
    private synchronized byte[] engineZip() throws Exception {
        if (engineZip == null) {
            File dir = Files.createTempDirectory("engine-data").toFile();
            EngineDataWriter.write(dir);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File f : dir.listFiles()) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                    f.delete();
                }
            }
            dir.delete();
            engineZip = bytes.toByteArray();
        }
        return engineZip;
    }

    private JSONObject load(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject answer(int code, String message) throws Exception {
        return new JSONObject().put("return_code", code).put("return_message", message);
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json", (o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String page) throws IOException {
        send(ex, status, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
