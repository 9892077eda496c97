// Stand-in for the SpiReader book API server (http://api.reader.example/api/v1/), for tests and the start launcher.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A small working replacement for the book API that ApiClient calls, on the JDK's HTTP server.
 *
 * <p>It binds to 127.0.0.1 on an ephemeral port. The app reaches it as an HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests arrive with absolute URIs such as
 * http://api.reader.example/api/v1/book/1?uid=...; only the path after "/api/v1/" and the query
 * are looked at, the host is ignored. The common query parameters uid, chan, appid and resourceid
 * are ignored.
 *
 * <p>Paths (all GET; HEAD answers the same headers without a body):
 * <ul>
 * <li>book/recommend?page&amp;page.size - {"books":[book...]}, all books by searchCount desc, id asc.
 * <li>cat/list - {"categorys":[{"id","name"}...]}.
 * <li>cat/{categoryId}?page&amp;page.size - {"books":[...]}, that category's books by id asc (an
 *     unknown category id gives an empty list).
 * <li>search/key - {"keys":[{"name"}...]}: the names of the 5 most searched books, then the
 *     authors of the 3 most searched books (duplicates dropped).
 * <li>search?key&amp;page&amp;page.size - {"msg":"共找到N本书","books":[...]}: books whose name or
 *     author contains the key, by searchCount desc; N is the total before paging. A blank key
 *     finds nothing.
 * <li>book/{bookId} - {"book":{book..., "zipFileSize"}}, zipFileSize being the byte size of
 *     book/zip/{bookId} as it would be served now.
 * <li>book/chapters/{bookId}[?lastChapterId] - {"chapters":[{"id","name","sort"}...]} by sort.
 *     With lastChapterId: only the chapters whose sort is greater than that chapter's sort. If
 *     lastChapterId is not a chapter of this book, only the chapters whose id is greater than it.
 *     (Chapter ids are bookId * 100 + sort, so both rules agree.)
 * <li>chapter/content/{chapterId} - the chapter text, UTF-16LE without BOM.
 * <li>book/zip/{bookId} - a zip with one entry "{chapterId}.txt" (UTF-16LE text) per chapter.
 * <li>cover/{bookId} - a 120x160 solid-colour PNG, one colour per book.
 * <li>feedback/add?content - {"success":true}, and the content is kept (see feedbacks()); blank
 *     or missing content gives {"success":false} and is not kept.
 * </ul>
 * Paging: page is 1-based (default 1, values below 1 count as 1), page.size defaults to 20 and is
 * kept within 1..100. Anything else, an unknown book or chapter, or a malformed id gives 404.
 *
 * <p>Catalogue data comes from the class path, /stubs/api/data/: categories.txt, books.txt and
 * chapters.txt. Books without chapters in chapters.txt get 3 to 5 generated chapters "第N章"
 * (3 + bookId % 3) whose text is built from the book's summary.
 */
public final class ApiServer {

    /** The base URL the app uses; covers are served under it too. */
    public static final String BASE_URL = "http://api.reader.example/api/v1/";

    private static final String PREFIX = "/api/v1/";
    private static final String DATA = "/stubs/api/data/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int MAX_PAGE_SIZE = 100;
    /** Chapter id = bookId * CHAPTER_ID_FACTOR + sort. */
    private static final int CHAPTER_ID_FACTOR = 100;
    /** Fixed entry time, so the zip bytes (and zipFileSize) do not depend on the clock. */
    private static final long ZIP_ENTRY_TIME = 1577836800000L; // 2020-01-01T00:00:00Z

    private static final String[] FILLER = {
        "天色渐渐暗了下来，远处传来几声犬吠。",
        "他停下脚步，回头望了一眼来时的路。",
        "风从窗缝里钻进来，吹得灯火摇摇晃晃。",
        "没有人知道，明天究竟会发生什么。",
        "她轻轻叹了口气，把那封信又读了一遍。",
        "街角的老人仍旧坐在那里，像是在等一个不会回来的人。",
        "一切仿佛都和昨天一样，却又分明有什么不同了。",
    };

    private static final class Book {
        final long id;
        final long categoryId;
        final String name;
        final String author;
        final String summary;
        final long searchCount;
        /** Guarded by the ApiServer instance. */
        final List<Chapter> chapters = new ArrayList<>();

        Book(long id, long categoryId, String name, String author, String summary, long searchCount) {
            this.id = id;
            this.categoryId = categoryId;
            this.name = name;
            this.author = author;
            this.summary = summary;
            this.searchCount = searchCount;
        }
    }

    private static final class Chapter {
        final long id;
        final int sort;
        final String name;
        final String text;

        Chapter(long id, int sort, String name, String text) {
            this.id = id;
            this.sort = sort;
            this.name = name;
            this.text = text;
        }
    }

    private final Map<Long, String> categories = new LinkedHashMap<>();
    /** In id order. */
    private final Map<Long, Book> books = new LinkedHashMap<>();
    /** Guarded by this. */
    private final Map<Long, Chapter> chaptersById = new HashMap<>();
    private final Map<Long, byte[]> covers = new ConcurrentHashMap<>();
    private final List<String> feedbacks = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private ApiServer() {
    }

    /** Loads the catalogue and starts serving on 127.0.0.1 at an ephemeral port. */
    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        api.load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", api::handle);
        server.setExecutor(executor);
        server.start();
        api.server = server;
        api.executor = executor;
        return api;
    }

    /** The port the server listens on (on 127.0.0.1). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and its threads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The feedback texts received by feedback/add so far, oldest first (a snapshot). */
    public List<String> feedbacks() {
        return Collections.unmodifiableList(new ArrayList<>(feedbacks));
    }

    /**
     * Appends a chapter to a book: sort is the book's last sort + 1 and id is
     * bookId * 100 + sort. It shows up in book/chapters, chapter/content and book/zip.
     *
     * @throws IllegalArgumentException if there is no such book
     */
    public synchronized void addChapter(long bookId, String name, String text) {
        Book book = books.get(bookId);
        if (book == null) {
            throw new IllegalArgumentException("no book " + bookId);
        }
        addChapterTo(book, name, text);
    }

    // ---------------------------------------------------------------- data

    private void load() throws IOException {
        for (String line : readLines("categories.txt")) {
            String[] f = split(line, 2);
            categories.put(Long.parseLong(f[0]), f[1]);
        }
        for (String line : readLines("books.txt")) {
            String[] f = split(line, 6);
            Book book = new Book(Long.parseLong(f[0]), Long.parseLong(f[1]), f[2], f[3], f[4],
                    Long.parseLong(f[5]));
            books.put(book.id, book);
        }
        Book current = null;
        String name = null;
        StringBuilder text = null;
        for (String line : readLines("chapters.txt")) {
            if (line.startsWith("== ")) {
                if (current != null) {
                    addChapterTo(current, name, text.toString());
                }
                String[] f = split(line.substring(3), 2);
                current = books.get(Long.parseLong(f[0]));
                if (current == null) {
                    throw new IOException("chapters.txt: no book " + f[0]);
                }
                name = f[1];
                text = new StringBuilder();
            } else if (text != null) {
                text.append(line).append('\n');
            }
        }
        if (current != null) {
            addChapterTo(current, name, text.toString());
        }
        for (Book book : books.values()) {
            if (book.chapters.isEmpty()) {
                int count = 3 + (int) (book.id % 3);
                for (int n = 1; n <= count; n++) {
                    addChapterTo(book, "第" + n + "章", generatedText(book, n));
                }
            }
        }
    }

    private static String generatedText(Book book, int n) {
        StringBuilder sb = new StringBuilder();
        sb.append("　　").append(book.summary).append('\n');
        sb.append("　　这是《").append(book.name).append("》的第").append(n).append("章，作者")
                .append(book.author).append("。\n");
        int i = n;
        while (sb.length() < 500) {
            sb.append("　　");
            for (int k = 0; k < 3; k++) {
                sb.append(FILLER[i++ % FILLER.length]);
            }
            sb.append(book.summary).append('\n');
        }
        sb.append("　　（第").append(n).append("章完）");
        return sb.toString();
    }

    private synchronized void addChapterTo(Book book, String name, String text) {
        int sort = book.chapters.isEmpty() ? 1 : book.chapters.get(book.chapters.size() - 1).sort + 1;
        if (sort >= CHAPTER_ID_FACTOR) {
            throw new IllegalStateException("too many chapters in book " + book.id);
        }
        Chapter chapter = new Chapter(book.id * CHAPTER_ID_FACTOR + sort, sort, name, text);
        book.chapters.add(chapter);
        chaptersById.put(chapter.id, chapter);
    }

    /** Non-blank lines not starting with '#', UTF-8. */
    private static List<String> readLines(String file) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(DATA + file);
        if (in == null) {
            throw new IOException("missing class path resource " + DATA + file);
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static String[] split(String line, int fields) throws IOException {
        String[] f = line.split("\\|", -1);
        if (f.length != fields) {
            throw new IOException("expected " + fields + " fields: " + line);
        }
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Response NOT_FOUND =
            new Response(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            Response response;
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                response = new Response(405, "text/plain; charset=utf-8",
                        "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    response = route(exchange.getRequestURI().getPath(),
                            parseQuery(exchange.getRequestURI().getRawQuery()));
                } catch (RuntimeException e) {
                    response = new Response(500, "text/plain; charset=utf-8",
                            String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(response.body.length));
                exchange.sendResponseHeaders(response.status, -1);
            } else {
                exchange.sendResponseHeaders(response.status,
                        response.body.length == 0 ? -1 : response.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Response route(String path, Map<String, String> query) {
        if (path == null || !path.startsWith(PREFIX)) {
            return NOT_FOUND;
        }
        String[] p = path.substring(PREFIX.length()).split("/", -1);
        switch (p[0]) {
            case "book":
                if (p.length == 2 && p[1].equals("recommend")) {
                    return recommend(query);
                }
                if (p.length == 2) {
                    return detail(p[1]);
                }
                if (p.length == 3 && p[1].equals("chapters")) {
                    return chapters(p[2], query.get("lastChapterId"));
                }
                if (p.length == 3 && p[1].equals("zip")) {
                    Book book = book(p[2]);
                    return book == null ? NOT_FOUND : new Response(200, "application/zip", zip(book));
                }
                return NOT_FOUND;
            case "cat":
                if (p.length == 2 && p[1].equals("list")) {
                    return categoryList();
                }
                if (p.length == 2) {
                    return category(p[1], query);
                }
                return NOT_FOUND;
            case "search":
                if (p.length == 1) {
                    return search(query);
                }
                if (p.length == 2 && p[1].equals("key")) {
                    return hotwords();
                }
                return NOT_FOUND;
            case "chapter":
                if (p.length == 3 && p[1].equals("content")) {
                    return content(p[2]);
                }
                return NOT_FOUND;
            case "cover":
                if (p.length == 2) {
                    Book book = book(p[1]);
                    return book == null ? NOT_FOUND : new Response(200, "image/png", cover(book));
                }
                return NOT_FOUND;
            case "feedback":
                if (p.length == 2 && p[1].equals("add")) {
                    return feedback(query.get("content"));
                }
                return NOT_FOUND;
            default:
                return NOT_FOUND;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // A malformed escape: the parameter is dropped.
            }
        }
        return query;
    }

    // ---------------------------------------------------------------- answers

    private Response recommend(Map<String, String> query) {
        List<Book> list = new ArrayList<>(books.values());
        list.sort(BY_POPULARITY);
        return json(booksJson(page(list, query), null));
    }

    private Response categoryList() {
        StringBuilder sb = new StringBuilder("{\"categorys\":[");
        boolean first = true;
        for (Map.Entry<Long, String> c : categories.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append("{\"id\":").append(c.getKey()).append(",\"name\":").append(quote(c.getValue())).append('}');
        }
        return json(sb.append("]}").toString());
    }

    private Response category(String idText, Map<String, String> query) {
        Long id = parseId(idText);
        if (id == null) {
            return NOT_FOUND;
        }
        List<Book> list = new ArrayList<>();
        for (Book book : books.values()) {
            if (book.categoryId == id) {
                list.add(book);
            }
        }
        return json(booksJson(page(list, query), null));
    }

    private Response hotwords() {
        List<Book> list = new ArrayList<>(books.values());
        list.sort(BY_POPULARITY);
        Set<String> keys = new LinkedHashSet<>();
        for (int i = 0; i < Math.min(5, list.size()); i++) {
            keys.add(list.get(i).name);
        }
        for (int i = 0; i < Math.min(3, list.size()); i++) {
            keys.add(list.get(i).author);
        }
        StringBuilder sb = new StringBuilder("{\"keys\":[");
        boolean first = true;
        for (String key : keys) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append("{\"name\":").append(quote(key)).append('}');
        }
        return json(sb.append("]}").toString());
    }

    private Response search(Map<String, String> query) {
        String key = query.getOrDefault("key", "").trim();
        List<Book> found = new ArrayList<>();
        if (!key.isEmpty()) {
            for (Book book : books.values()) {
                if (book.name.contains(key) || book.author.contains(key)) {
                    found.add(book);
                }
            }
        }
        found.sort(BY_POPULARITY);
        return json(booksJson(page(found, query), "共找到" + found.size() + "本书"));
    }

    private Response detail(String idText) {
        Book book = book(idText);
        if (book == null) {
            return NOT_FOUND;
        }
        StringBuilder sb = new StringBuilder("{\"book\":");
        appendBook(sb, book, zip(book).length);
        return json(sb.append('}').toString());
    }

    private Response chapters(String idText, String lastChapterIdText) {
        Book book = book(idText);
        if (book == null) {
            return NOT_FOUND;
        }
        Long lastChapterId = null;
        if (lastChapterIdText != null) {
            lastChapterId = parseId(lastChapterIdText.trim());
            if (lastChapterId == null) {
                return NOT_FOUND;
            }
        }
        List<Chapter> list;
        synchronized (this) {
            list = new ArrayList<>(book.chapters);
        }
        if (lastChapterId != null) {
            Integer lastSort = null;
            for (Chapter c : list) {
                if (c.id == lastChapterId) {
                    lastSort = c.sort;
                }
            }
            List<Chapter> after = new ArrayList<>();
            for (Chapter c : list) {
                if (lastSort != null ? c.sort > lastSort : c.id > lastChapterId) {
                    after.add(c);
                }
            }
            list = after;
        }
        StringBuilder sb = new StringBuilder("{\"chapters\":[");
        for (int i = 0; i < list.size(); i++) {
            Chapter c = list.get(i);
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"id\":").append(c.id).append(",\"name\":").append(quote(c.name))
                    .append(",\"sort\":").append(c.sort).append('}');
        }
        return json(sb.append("]}").toString());
    }

    private Response content(String idText) {
        Long id = parseId(idText);
        Chapter chapter;
        synchronized (this) {
            chapter = id == null ? null : chaptersById.get(id);
        }
        if (chapter == null) {
            return NOT_FOUND;
        }
        return new Response(200, "text/plain; charset=UTF-16LE", chapter.text.getBytes(StandardCharsets.UTF_16LE));
    }

    private Response feedback(String content) {
        boolean ok = content != null && !content.isBlank();
        if (ok) {
            feedbacks.add(content);
        }
        return json("{\"success\":" + ok + "}");
    }

    // ---------------------------------------------------------------- helpers

    private static final Comparator<Book> BY_POPULARITY =
            Comparator.comparingLong((Book b) -> -b.searchCount).thenComparingLong(b -> b.id);

    private Book book(String idText) {
        Long id = parseId(idText);
        return id == null ? null : books.get(id);
    }

    private static Long parseId(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            String value = query.get(name);
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<Book> page(List<Book> list, Map<String, String> query) {
        int page = Math.max(1, intParam(query, "page", 1));
        int size = Math.min(MAX_PAGE_SIZE, Math.max(1, intParam(query, "page.size", DEFAULT_PAGE_SIZE)));
        long from = (long) (page - 1) * size;
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList((int) from, (int) Math.min(list.size(), from + size));
    }

    private static String booksJson(List<Book> list, String msg) {
        StringBuilder sb = new StringBuilder("{");
        if (msg != null) {
            sb.append("\"msg\":").append(quote(msg)).append(',');
        }
        sb.append("\"books\":[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            appendBook(sb, list.get(i), -1);
        }
        return sb.append("]}").toString();
    }

    /** Appends a book object; zipFileSize is included when it is not negative. */
    private static void appendBook(StringBuilder sb, Book book, long zipFileSize) {
        sb.append("{\"id\":").append(book.id)
                .append(",\"name\":").append(quote(book.name))
                .append(",\"author\":").append(quote(book.author))
                .append(",\"summary\":").append(quote(book.summary))
                .append(",\"searchCount\":").append(book.searchCount)
                .append(",\"coverUrl\":").append(quote(BASE_URL + "cover/" + book.id));
        if (zipFileSize >= 0) {
            sb.append(",\"zipFileSize\":").append(zipFileSize);
        }
        sb.append('}');
    }

    private byte[] zip(Book book) {
        List<Chapter> list;
        synchronized (this) {
            list = new ArrayList<>(book.chapters);
        }
        return bytes(out -> {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Chapter c : list) {
                    ZipEntry entry = new ZipEntry(c.id + ".txt");
                    entry.setTime(ZIP_ENTRY_TIME);
                    zip.putNextEntry(entry);
                    zip.write(c.text.getBytes(StandardCharsets.UTF_16LE));
                    zip.closeEntry();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private byte[] cover(Book book) {
        return covers.computeIfAbsent(book.id, id -> bytes(out -> {
            BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((id * 0.137f) % 1f, 0.45f, 0.85f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }));
    }

    private static byte[] bytes(Consumer<ByteArrayOutputStream> writer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.accept(out);
        return out.toByteArray();
    }

    private static Response json(String text) {
        return new Response(200, JSON, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON string literal. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
