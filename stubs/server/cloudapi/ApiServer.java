// Stand-in for the app's cloud API at http://server.example, which cannot be reached here.
package cloudapi;

import com.cybetix.common.GetCodeUtil;
import com.cybetix.common.util.MD5Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the app's cloud API at http://server.example, which cannot be reached here. It
 * keeps accounts, texted codes, family members (leaguers), readings, events, reminds and feedback
 * in memory. It listens on 127.0.0.1; the app keeps its URLs and reaches it through the JVM's
 * proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=port()), so each request line holds the
 * absolute URI and the server answers by its path, whatever the host.
 * Every call is a POST of a JSON request bean; the answer holds the result bean's fields, with
 * Status "0" for success and "1" plus a Chinese Explain for a refusal.
 * Times: the app sends "yyyy-MM-dd HH:mm:ss" and reads "yyyy/MM/dd HH:mm:ss".
 */
public class ApiServer implements HttpHandler {
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    private final HttpServer server;
    /** The newest release: the last entry of releases.json. */
    private final JsonObject release;
    /** Accounts by mobile: Mobile, Pwd (as typed), Nickname, MemberID. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** The last text message sent to each mobile. */
    public final Map<String, String> texts = new HashMap<>();
    /** Leaguers by LeaguerNo (unique on the server: delete sends only the number). */
    private final Map<String, JsonObject> leaguers = new LinkedHashMap<>();
    private final List<JsonObject> readings = new ArrayList<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    public final Map<String, JsonObject> reminds = new LinkedHashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    private int ids = 10000;

    private ApiServer(int port) throws IOException {
        JsonArray list = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("releases.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        release = list.get(list.size() - 1).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ApiServer listening on 127.0.0.1:" + s.port());
    }

    /** The code in the last text to that mobile (the message ends with it), or null. */
    public synchronized String lastCode(String mobile) {
        String msg = texts.get(mobile);
        return msg == null ? null : msg.replaceAll("^.*?(\\d+)$", "$1");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.equals(URI.create(s(release, "Url")).getPath())) {
            out = s(release, "Content").getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.android.package-archive";
        } else {
            JsonObject r;
            try {
                JsonElement q = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                r = answer(path, q.isJsonObject() ? q.getAsJsonObject() : new JsonObject());
            } catch (RuntimeException e) {
                r = no("请求数据有误");
            }
            if (r == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            out = r.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject answer(String path, JsonObject q) {
        JsonObject r = ok(), u, x;
        String m = s(q, "UserName"), member = memberId(m), now = LocalDateTime.now().format(OUT);
        switch (path) {
            case "/User/SendMobileCode.aspx":
                m = s(q, "Mobile");
                // Key is the GetCodeUtil code of the mobile and the message
                if (!s(q, "Key").equals(GetCodeUtil.getCode(m, s(q, "Msg")))) return no("短信校验失败");
                texts.put(m, s(q, "Msg"));
                System.out.println("SMS to " + m + ": " + lastCode(m));
                return r;
            case "/User/RegisterForVerifyCodeJson.aspx":
                m = s(q, "Mobile");
                if (users.containsKey(m)) return no("该手机号已注册");
                if (!s(q, "VerifyCode").equals(lastCode(m))) return no("验证码错误");
                u = copy(q, new JsonObject(), "Mobile", "Pwd", "Nickname");
                u.addProperty("MemberID", String.valueOf(++ids));
                users.put(m, u);
                return copy(u, r, "MemberID");
            case "/User/LoginJson.aspx":
                u = users.get(s(q, "Mobile"));
                if (u == null) return no("该手机号未注册");
                // login sends the MD5 of the password, the other calls send it as typed
                if (!MD5Util.GetMD5Code(s(u, "Pwd")).equalsIgnoreCase(s(q, "Pwd"))) return no("密码错误");
                return copy(u, r, "MemberID", "Nickname");
            case "/User/UpdatePwdForOldJson.aspx":
                u = users.get(m);
                if (u == null) return no("该手机号未注册");
                if (!s(u, "Pwd").equals(s(q, "OldPwd"))) return no("原密码错误");
                u.addProperty("Pwd", s(q, "NewPwd"));
                return r;
            case "/CeYun/UpdatePwd.aspx":
                u = users.get(m);
                if (u == null) return no("该手机号未注册");
                if (!s(q, "VerifyCode").equals(GetCodeUtil.getCode(m, s(q, "Pwd")))) return no("验证码错误");
                copy(q, u, "Pwd");
                return r;
            case "/CeYun/MemberInfoUpdate.aspx":
                u = users.get(m);
                if (u == null) return no("该手机号未注册");
                copy(q, u, "Nickname");
                return r;
            case "/Data/UserFeedbackJson.aspx":
                feedback.add(q);
                return r;
            case "/Data/GetVersionJson.aspx":
                return copy(release, r, "Version", "VersionName", "Explain", "Url");
            case "/User/LeaguerAddJson.aspx":
                if (member == null) return no("用户不存在");
                x = leaguer(q, new JsonObject());
                x.addProperty("LeaguerNo", String.valueOf(++ids));
                x.addProperty("CreateTime", now);
                x.addProperty("UserName", member);
                leaguers.put(s(x, "LeaguerNo"), x);
                return r;
            case "/User/LeaguerEditJson.aspx":
                x = leaguers.get(s(q, "LeaguerNo"));
                if (x == null) return no("没有这个成员");
                leaguer(q, x);
                return r;
            case "/User/LeaguerDeleteJson.aspx": {
                String no = s(q, "LeaguerNo");
                if (leaguers.remove(no) == null) return no("没有这个成员");
                readings.removeIf(t -> no.equals(s(t, "LeaguerNo")));
                return r;
            }
            case "/User/LeaguerListJson.aspx":
                r.add("DataList", of(leaguers.values(), member));
                return r;
            case "/Data/DataUploadJson.aspx":
                if (!leaguers.containsKey(s(q, "LeaguerNo"))) return no("没有这个成员");
                x = copy(q, new JsonObject(), "LeaguerNo", "TempGuid");
                if (s(x, "TempGuid").isEmpty()) x.addProperty("TempGuid", UUID.randomUUID().toString());
                x.addProperty("DeviceID", "");
                x.addProperty("TempValue", s(q, "WenDu"));
                x.addProperty("UserEmail", m);
                x.addProperty("TempTimes", LocalDateTime.parse(s(q, "TempTimes"), IN).format(OUT));
                x.addProperty("CtempTimes", now);
                readings.add(x);
                return r;
            case "/Data/DataDownJson.aspx": {
                LocalDate d = day(s(q, "Date"));
                r.addProperty("Days", d.toString());
                r.add("DataList", list(readingsOn(s(q, "LeaguerNo"), d)));
                return r;
            }
            case "/Data/GetDaysDataJson.aspx": {
                // one entry a day from StartDate: the day's highest reading ("-1" when none)
                JsonArray a = new JsonArray();
                LocalDate d = day(s(q, "StartDate"));
                for (int i = Integer.parseInt(s(q, "Days")); i > 0; i--, d = d.plusDays(1)) {
                    JsonObject t = new JsonObject();
                    JsonObject max = max(readingsOn(s(q, "LeaguerNo"), d));
                    t.addProperty("TempDate", d.toString());
                    t.addProperty("TempValue", max == null ? "-1" : s(max, "TempValue"));
                    t.addProperty("HasEvent", String.valueOf(eventsOn(member, d).size() > 0));
                    a.add(t);
                }
                r.add("DataList", a);
                return r;
            }
            case "/Data/GetLastDataJson.aspx": {
                List<JsonObject> l = readingsOn(s(q, "LeaguerNo"), null);
                x = l.isEmpty() ? new JsonObject() : l.get(l.size() - 1);
                r.addProperty("TempValue", s(x, "TempValue"));
                r.addProperty("TempTimes", s(x, "TempTimes"));
                return r;
            }
            case "/Data/TimesStatistics.aspx": {
                // MaxValue: today's highest reading ("" when none). DurationTime: the seconds
                // today's readings stayed at or over 37.5: each interval between two consecutive
                // readings counts when the earlier one is >= 37.5.
                List<JsonObject> l = readingsOn(s(q, "LeaguerNo"), LocalDate.now());
                long seconds = 0;
                for (int i = 1; i < l.size(); i++) {
                    if (value(l.get(i - 1)) >= 37.5) {
                        seconds += java.time.Duration.between(time(l.get(i - 1)), time(l.get(i))).getSeconds();
                    }
                }
                x = max(l);
                r.addProperty("MaxValue", x == null ? "" : s(x, "TempValue"));
                r.addProperty("DurationTime", String.valueOf(seconds));
                return r;
            }
            case "/Data/EventUploadJson.aspx":
                if (member == null) return no("用户不存在");
                x = copy(q, new JsonObject(), "EventGUID", "EventType", "EventTime", "Remark");
                x.addProperty("UserEmail", mobile(member));
                x.addProperty("CreateTime", now);
                x.addProperty("UserName", member);
                events.put(s(x, "EventGUID"), x);
                return r;
            case "/Data/EventUpdateJson.aspx":
                x = events.get(s(q, "EventGUID"));
                if (x == null) return no("没有这条事件");
                copy(q, x, "EventType", "EventTime", "Remark");
                return r;
            case "/Data/EventDeleteJson.aspx":
                if (events.remove(s(q, "EventGUID")) == null) return no("没有这条事件");
                return r;
            case "/Data/EventOfDay.aspx":
                r.add("DataList", list(eventsOn(member, day(s(q, "EventDate")))));
                return r;
            case "/Data/RemindUploadJson.aspx":
                if (member == null) return no("用户不存在");
                x = copy(q, new JsonObject(), "RemindGUID", "RemindWay", "RemindTime", "Repeat", "Explain", "Status");
                // a remind uploaded without Status is on
                if (s(x, "Status").isEmpty()) x.addProperty("Status", "true");
                x.addProperty("UserEmail", mobile(member));
                x.addProperty("CreateTime", now);
                x.addProperty("UpdateTime", now);
                x.addProperty("UserName", member);
                reminds.put(s(x, "RemindGUID"), x);
                return r;
            case "/Data/RemindUpdateJson.aspx":
                x = reminds.get(s(q, "RemindGUID"));
                if (x == null) return no("没有这条提醒");
                copy(q, x, "RemindWay", "RemindTime", "Repeat", "Explain");
                if (!s(q, "Status").isEmpty()) copy(q, x, "Status");
                x.addProperty("UpdateTime", now);
                return r;
            case "/Data/RemindDeleteJson.aspx":
                if (reminds.remove(s(q, "RemindGUID")) == null) return no("没有这条提醒");
                return r;
            case "/Data/RemindDownJson.aspx":
                r.add("DataList", of(reminds.values(), member));
                return r;
            default:
                return null;
        }
    }

    private static JsonObject leaguer(JsonObject q, JsonObject x) {
        copy(q, x, "Sex", "Height", "Weight", "BloodType");
        x.addProperty("Nickname", s(q, "Name"));
        x.addProperty("Birthday", birthday(s(q, "Birthday")));
        return x;
    }

    /**
     * The picker writes the birthday in the phone's default date format (e.g. "Mar 5, 2010" or
     * "2010年3月5日"), the edit screen sends back "yyyy年MM月dd日"; the list answers
     * "yyyy/MM/dd HH:mm:ss". A text none of these read is kept as given.
     */
    private static String birthday(String b) {
        for (DateFormat f : new DateFormat[]{DateFormat.getDateInstance(),
                new SimpleDateFormat("yyyy年M月d日"), new SimpleDateFormat("yyyy-M-d")}) {
            try {
                return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(f.parse(b));
            } catch (ParseException e) {
                // try the next format
            }
        }
        return b;
    }

    /** The MemberID of the account named by its mobile or MemberID, or null. */
    private String memberId(String name) {
        for (JsonObject u : users.values()) {
            if (name.equals(s(u, "Mobile")) || name.equals(s(u, "MemberID"))) return s(u, "MemberID");
        }
        return null;
    }

    private String mobile(String member) {
        for (JsonObject u : users.values()) {
            if (member.equals(s(u, "MemberID"))) return s(u, "Mobile");
        }
        return "";
    }

    /** The leaguer's readings in time order, only those of that day unless day is null. */
    private List<JsonObject> readingsOn(String leaguerNo, LocalDate day) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : readings) {
            if (leaguerNo.equals(s(t, "LeaguerNo")) && (day == null || day.equals(time(t).toLocalDate()))) l.add(t);
        }
        l.sort((a, b) -> time(a).compareTo(time(b)));
        return l;
    }

    private List<JsonObject> eventsOn(String member, LocalDate d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : events.values()) {
            if (s(e, "UserName").equals(member) && d.equals(day(s(e, "EventTime")))) l.add(e);
        }
        l.sort((a, b) -> s(a, "EventTime").compareTo(s(b, "EventTime")));
        return l;
    }

    private static JsonObject max(List<JsonObject> l) {
        JsonObject max = null;
        for (JsonObject t : l) {
            if (max == null || value(t) > value(max)) max = t;
        }
        return max;
    }

    private static double value(JsonObject t) {
        return Double.parseDouble(s(t, "TempValue"));
    }

    private static LocalDateTime time(JsonObject t) {
        return LocalDateTime.parse(s(t, "TempTimes"), OUT);
    }

    /** The date of "yyyy-MM-dd ..." (or "yyyy/M/d ..."), whatever follows the first space. */
    private static LocalDate day(String text) {
        return LocalDate.parse(text.trim().split(" ")[0].replace('/', '-'), DAY);
    }

    private static JsonArray of(Collection<JsonObject> c, String member) {
        JsonArray a = new JsonArray();
        for (JsonObject x : c) {
            if (s(x, "UserName").equals(member)) a.add(x);
        }
        return a;
    }

    private static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            to.addProperty(k, s(from, k));
        }
        return to;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("Status", "0");
        r.addProperty("Explain", "成功");
        return r;
    }

    private static JsonObject no(String explain) {
        JsonObject r = new JsonObject();
        r.addProperty("Status", "1");
        r.addProperty("Explain", explain);
        return r;
    }
}
