/*
 * Stand-in for the app's backend, the news portal at http://newsportal.example/api/index.php/12345/
 * (ApiUrl), which can't be had here. The JDK's HTTP server answers the app's calls by the last part of
 * their path, as the app's code calls them: categories, news and polls are kept in memory, first read
 * from portal-data.txt beside this file; posted news and votes are added to them.
 * The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run on its own: java -cp target/classes newsportal.NewsPortal [port]
 */
package newsportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class NewsPortal {
    public static final String ANDROID_APP_LINK = "http://www.headlinehub.example/android-app";
    static final int MAX_POLL_OPTIONS = 10;

    private final List<Map<String, Object>> categories = new ArrayList<>();
    /** Newest first. */
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final List<Map<String, Object>> polls = new ArrayList<>();
    /** Each poll's votes, by poll id, one count an option. */
    private final Map<Object, int[]> votes = new HashMap<>();
    /** Posted photos, by the name under /uploads/. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final HttpServer server;

    public NewsPortal(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                NewsPortal.class.getResourceAsStream("portal-data.txt"), UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) load(line.split("\t", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsPortal portal = new NewsPortal(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News portal on 127.0.0.1:" + portal.port());
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "category":
                categories.add(object("id", f[1], "cat_name", f[2], "created_at", f[3], "updated_at", f[3], "cat_image", f[4]));
                break;
            case "news":
                news.add(object("id", f[1], "news_title", f[2], "news_description", f[3], "news_youtube_link", f[4],
                        "category", f[5], "created_at", f[6], "news_by", f[7], "news_image", f[8]));
                break;
            case "poll":
                Map<String, Object> poll = object("id", f[1], "poll_title", f[2]);
                String[] options = f[6].split("\\|");
                for (int i = 1; i <= MAX_POLL_OPTIONS; i++) poll.put("poll_option" + i, i <= options.length ? options[i - 1] : "");
                poll.putAll(object("poll_end_date", f[3], "created_at", f[4], "poll_image", f[5]));
                polls.add(poll);
                votes.put(f[1], new int[options.length]);
                break;
            default:
                throw new IllegalArgumentException("portal-data.txt: " + f[0]);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        String type = "application/json";
        if (path.startsWith("/uploads/")) {
            reply = uploads.get(path.substring("/uploads/".length()));
            type = "image/jpeg";
        } else {
            Map<String, Object> params = params(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Object answer = answer(path.substring(path.lastIndexOf('/') + 1), params, exchange.getRequestHeaders().getFirst("Host"));
            reply = answer == null ? null : json(answer).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply != null) out.write(reply);
        }
    }

    /** The reply to one of the app's calls, or null for a call that the portal doesn't have. */
    private Object answer(String call, Map<String, Object> p, String host) {
        int page = number(p.get("page"), 1), limit = number(p.get("limit"), 10);
        switch (call) {
            case "get_all_categories":
                return found(object("cat_details", categories));
            case "all_news":
                Map<String, Object> all = page("news", news, page, limit);
                all.put("android_app_link", ANDROID_APP_LINK);
                return found(all);
            case "get_news_by_cat_id":
                return found(page("news", filter(news, n -> n.get("category").equals(p.get("cat_id"))), page, limit));
            case "search_news":
                String term = String.valueOf(p.get("search_keyword")).toLowerCase();
                return found(page("news", filter(news, n -> (n.get("news_title") + "\n" + n.get("news_description")).toLowerCase().contains(term)), page, limit));
            case "get_news_by_id":
                return found(find(news, p.get("news_id")), "No news found");
            case "add_news":
                return addNews(p, host);
            case "all_polls":
                return found(page("poll", polls, page, limit));
            case "get_poll_by_id":
                return found(pollDetail(find(polls, p.get("poll_id"))), "No poll found");
            case "vote":
                return vote(p);
            default:
                return null;
        }
    }

    private Object addNews(Map<String, Object> p, String host) {
        String id = String.valueOf(news.stream().mapToInt(n -> Integer.parseInt((String) n.get("id"))).max().orElse(0) + 1);
        String image = "";
        if (p.get("news_image") instanceof byte[]) {
            uploads.put(id + ".jpg", (byte[]) p.get("news_image"));
            image = "http://" + host + "/uploads/" + id + ".jpg";
        }
        news.add(0, object("id", id, "news_title", text(p, "news_title"), "news_description", text(p, "news_description"),
                "news_youtube_link", text(p, "news_youtube_link"), "category", text(p, "news_category"),
                "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "news_by", text(p, "news_by"), "news_image", image));
        return object("status", true, "message", "News added successfully");
    }

    /** The poll's options under the keys poll_option1..n, in one order in all three objects. */
    private Map<String, Object> pollDetail(Map<String, Object> poll) {
        if (poll == null) return null;
        Map<String, Object> questions = new LinkedHashMap<>(), answers = new LinkedHashMap<>(), ids = new LinkedHashMap<>();
        int[] count = votes.get(poll.get("id"));
        for (int i = 1; i <= count.length; i++) {
            questions.put("poll_option" + i, poll.get("poll_option" + i));
            answers.put("poll_option" + i, count[i - 1]);
            ids.put("poll_option" + i, String.valueOf(i));
        }
        return object("id", poll.get("id"), "poll_title", poll.get("poll_title"), "poll_questions", questions,
                "poll_answers", answers, "ids", ids, "poll_end_date", poll.get("poll_end_date"),
                "created_at", poll.get("created_at"), "poll_image", poll.get("poll_image"));
    }

    private Object vote(Map<String, Object> p) {
        Map<String, Object> poll = find(polls, p.get("poll_id"));
        int option = number(p.get("option"), 0);
        if (poll == null || option < 1 || option > votes.get(poll.get("id")).length) {
            return object("status", false, "message", "No such poll option");
        }
        votes.get(poll.get("id"))[option - 1]++;
        return object("status", true, "message", "Vote Submitted Successfully");
    }

    private static Map<String, Object> page(String key, List<Map<String, Object>> list, int page, int limit) {
        int from = Math.min(Math.max(page - 1, 0) * limit, list.size());
        return object(key, list.subList(from, Math.min(from + limit, list.size())),
                "total_pages", (list.size() + limit - 1) / limit);
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> list, Predicate<Map<String, Object>> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, Object id) {
        return list.stream().filter(item -> item.get("id").equals(id)).findFirst().orElse(null);
    }

    private static Map<String, Object> found(Object data) {
        return object("status", true, "data", data);
    }

    private static Map<String, Object> found(Object data, String notFound) {
        return data == null ? object("status", false, "message", notFound) : found(data);
    }

    private static int number(Object value, int otherwise) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String text(Map<String, Object> p, String key) {
        return p.get(key) instanceof String ? (String) p.get(key) : "";
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    /** A form's fields, or a multipart body's: text as a String, a file as its bytes. */
    static Map<String, Object> params(String contentType, byte[] body) {
        Map<String, Object> params = new HashMap<>();
        String text = new String(body, ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : text.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) continue;
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
                params.put(name.group(1), part.substring(0, head).contains("filename=") ? value : new String(value, UTF_8));
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return params;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) value).forEach((k, v) -> object.add(json(k) + ":" + json(v)));
            return object.toString();
        }
        if (value instanceof List) {
            StringJoiner array = new StringJoiner(",", "[", "]");
            ((List<?>) value).forEach(v -> array.add(json(v)));
            return array.toString();
        }
        if (!(value instanceof String)) return String.valueOf(value);
        StringBuilder s = new StringBuilder("\"");
        for (char c : ((String) value).toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < ' ') s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }
}
