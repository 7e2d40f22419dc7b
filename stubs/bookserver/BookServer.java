// Stand-in for the book API the app calls (URLS.getApiUrl() + "h=<Handler>"): a JDK-only server of made-up books from books.json.
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves http://127.0.0.1:port/book?h=Handler&... (POST or GET; parameters from the query and the
 * form body). Lists are paged 3 to a page (page from 1); a multi-id answer holds every known id.
 * An unknown id gets an empty body. Run:
 * java stubs/bookserver/BookServer.java [port] (default 8787; data file from -Dbook.data).
 */
public class BookServer {
    static final int PAGE = 3;
    static final byte[] KEY = "tbook-chapter-16".getBytes(); // EncryptUtil's key

    private final HttpServer http;
    private final List<Map<String, Object>> books;
    private final Object hotwords;
    private final Map<Long, Long> updateTimes = new ConcurrentHashMap<Long, Long>();
    private volatile int verCode = 1;
    private volatile String title = "当前版本";

    @SuppressWarnings("unchecked")
    private BookServer(int port) throws IOException {
        String path = System.getProperty("book.data", "stubs/bookserver/books.json");
        Map<String, Object> data = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")).value();
        books = (List<Map<String, Object>>) data.get("books");
        hotwords = data.get("hotwords");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static BookServer start(int port) throws IOException {
        return new BookServer(port);
    }

    public static void main(String[] args) throws IOException {
        BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("book server at " + server.apiUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + getPort() + "/book?";
    }

    public void stop() {
        http.stop(0);
    }

    public void setUpdateTime(long bookId, long time) {
        updateTimes.put(bookId, time);
    }

    public void setAppUpdate(int verCode, String title) {
        this.verCode = verCode;
        this.title = title;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        try {
            if (ex.getRequestURI().getPath().startsWith("/download/")) {
                out = new byte[2048];
            } else {
                Map<String, String> p = new HashMap<String, String>();
                params(ex.getRequestURI().getRawQuery(), p);
                params(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
                out = answer(p).getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Form values; the app posts some values already encoded once, so those are decoded twice. */
    private static void params(String query, Map<String, String> p) throws IOException {
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            String v = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), v.contains("%") ? URLDecoder.decode(v, "UTF-8") : v);
        }
    }

    private String answer(Map<String, String> p) throws Exception {
        String h = String.valueOf(p.get("h"));
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        Map<String, Object> book = p.containsKey("id") ? book(Long.parseLong(p.get("id"))) : null;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        switch (h) {
            case "BJDuShuQueryDetailBookWithCatalogTHandler":
            case "BJDuShuQueryDetailBookSummaryHandler":
                return book == null ? "" : datas(out(book, h.contains("Catalog")));
            case "DuShuQueryBookByCategoryHandler":
            case "DuShuQueryBookByTypeHandler":
                return datas(page(filter("category", p.get("k")), page));
            case "DuShuQueryBookByTypeBookHandler":
            case "DuShuQueryBookIndexByCategoryHandler":
                return datas(page(filter("category", p.get("code")), page));
            case "DuShuQueryBookIndexHandler":
            case "DuShuQueryNovelReaderBookIndexHandler":
                return datas(page(filter("type", p.get("type")), page));
            case "BJDuShuQueryBookByKeywordTHandler":
                for (Map<String, Object> b : books)
                    if (("" + b.get("name") + b.get("author")).contains(p.get("k")))
                        list.add(b);
                return datas(page(list, page));
            case "DuShuTxtRandomBookHandler":
                list.addAll(books);
                Collections.shuffle(list);
                return datas(page(list, 1));
            case "DuShuQueryDefaultBooksHandler":
                return datas(page(books, 1));
            case "DuShuQueryDefaultBooksNovelReaderHandler":
                list.addAll(books);
                list.sort(Comparator.comparing((Map<String, Object> b) -> -(Long) out(b, false).get("updateTime")));
                return datas(page(list, 1));
            case "BJDuShuQueryRelevantBookTHandler":
                if (book == null)
                    return "";
                for (Map<String, Object> b : filter("category", (String) book.get("category")))
                    if (b != book)
                        list.add(b);
                return datas(page(list, 1));
            case "BJDuShuQueryMultiDetailBookTHandler":
            case "DuShuQueryMultiDetailBookHandler":
                List<Object> found = new ArrayList<Object>();
                for (String id : p.get("ids").split(","))
                    if (book(Long.parseLong(id.trim())) != null)
                        found.add(out(book(Long.parseLong(id.trim())), false));
                return datas(found);
            case "DuShuQueryRelevantKeywordsHandler":
                List<Object> words = new ArrayList<Object>();
                for (Map<String, Object> b : books)
                    for (Object w : new Object[]{b.get("name"), b.get("author")})
                        if (p.containsKey("keyword") && w.toString().contains(p.get("keyword")) && !words.contains(w))
                            words.add(w);
                return Json.write(Collections.singletonMap("datas", words));
            case "DhuShuQueryBookHotWordHandler":
                return Json.write(Collections.singletonMap("datas", hotwords));
            case "DuShuNewDetailBookChapterTHandler":
            case "DuShuQueryEncryptDetailBookChapterHandler":
                long cid = Long.parseLong(p.get("id"));
                Map<String, Object> c = chapter(cid);
                if (c == null)
                    return "";
                if (h.contains("Encrypt")) {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                    c.put("content", Base64.getEncoder().encodeToString(cipher.doFinal(c.get("content").toString().getBytes("UTF-8"))));
                    return datas(c);
                }
                return Json.write(c);
            case "AppUpdateHandler":
                Map<String, Object> up = new LinkedHashMap<String, Object>();
                up.put("url", "http://127.0.0.1:" + getPort() + "/download/app.apk");
                up.put("verCode", verCode);
                up.put("title", title);
                up.put("remark", "修复了一些问题");
                return Json.write(up);
            default:
                return "";
        }
    }

    private Map<String, Object> book(long id) {
        for (Map<String, Object> b : books)
            if (((Number) b.get("id")).longValue() == id)
                return b;
        return null;
    }

    /** Chapter ids are bookId * 100 + n, n from 1. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> chapter(long id) {
        Map<String, Object> b = book(id / 100);
        List<Map<String, Object>> cs = b == null ? null : (List<Map<String, Object>>) b.get("chapters");
        int n = (int) (id % 100);
        if (cs == null || n < 1 || n > cs.size())
            return null;
        Map<String, Object> c = cs.get(n - 1);
        StringBuilder text = new StringBuilder(c.get("content").toString());
        for (int i = 1; c.containsKey("repeat") && i < ((Number) c.get("repeat")).intValue(); i++)
            text.append("\n").append(c.get("content"));
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("chapter", id);
        r.put("title", c.get("title"));
        r.put("content", text.toString());
        return r;
    }

    /** A book as the app reads it: with its catalog (titles and ids) or without chapters. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> out(Map<String, Object> b, boolean catalog) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        long id = ((Number) b.get("id")).longValue();
        for (String k : new String[]{"id", "name", "author", "category", "updateTime"})
            r.put(k, b.get(k));
        if (updateTimes.containsKey(id))
            r.put("updateTime", updateTimes.get(id));
        List<Object> cs = (List<Object>) b.get("chapters");
        r.put("chapterNum", cs.size());
        if (catalog) {
            List<Object> list = new ArrayList<Object>();
            for (int n = 1; n <= cs.size(); n++) {
                Map<String, Object> c = new LinkedHashMap<String, Object>();
                c.put("chapter", id * 100 + n);
                c.put("title", ((Map<String, Object>) cs.get(n - 1)).get("title"));
                list.add(c);
            }
            r.put("chapters", list);
        }
        return r;
    }

    private List<Map<String, Object>> filter(String key, String value) {
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : books)
            if (value == null || value.equals(b.get(key)) || ((List<?>) b.get("tags")).contains(value))
                r.add(b);
        return r;
    }

    private List<Object> page(List<Map<String, Object>> list, int page) {
        List<Object> r = new ArrayList<Object>();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < list.size() && r.size() < PAGE; i++)
            r.add(out(list.get(i), false));
        return r;
    }

    private static String datas(Object value) {
        return Json.write(Collections.singletonMap("datas", value));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Just enough JSON: objects, arrays, strings, numbers, true/false/null. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                for (i++; next() != '}'; ) {
                    String k = (String) value();
                    next();
                    m.put(k, value());
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                for (i++; next() != ']'; )
                    l.add(value());
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c == 'u' ? (char) Integer.parseInt(s.substring(i, i += 4), 16) : c;
                    }
                    sb.append(c);
                }
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \n\r\t".indexOf(s.charAt(i)) < 0)
                i++;
            String w = s.substring(start, i);
            return w.equals("null") ? null : w.equals("true") || w.equals("false") ? Boolean.valueOf(w)
                    : w.contains(".") ? (Object) Double.valueOf(w) : (Object) Long.valueOf(w);
        }

        /** Skips blanks and one ',' or ':'; returns the next char, consuming a closing bracket. */
        private char next() {
            while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',' || s.charAt(i) == ':')
                i++;
            char c = s.charAt(i);
            if (c == '}' || c == ']')
                i++;
            return c;
        }

        static String write(Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean)
                return String.valueOf(v);
            StringBuilder sb = new StringBuilder();
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                    sb.append(sb.length() == 0 ? "{" : ",").append(write(e.getKey().toString())).append(':').append(write(e.getValue()));
                return sb.length() == 0 ? "{}" : sb.append('}').toString();
            }
            if (v instanceof List) {
                for (Object o : (List<?>) v)
                    sb.append(sb.length() == 0 ? "[" : ",").append(write(o));
                return sb.length() == 0 ? "[]" : sb.append(']').toString();
            }
            sb.append('"');
            for (char c : v.toString().toCharArray())
                sb.append(c == '"' ? "\\\"" : c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : c < ' ' ? " " : String.valueOf(c));
            return sb.append('"').toString();
        }
    }
}
