// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 with the
// /Api/{Service}/{method} calls, the avatar upload, article/course/points-mall pages, images and videos.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final java.nio.charset.Charset RAW = StandardCharsets.ISO_8859_1;
    private final HttpServer http;
    private final String base;
    private final Store store;
    private final Api api;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(base);
        api = new Api(store, base);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (store) {
                String[] parts = path.split("/");
                if (parts.length == 4 && parts[1].equalsIgnoreCase("Api")) {
                    String text = new String(body, StandardCharsets.UTF_8).trim(), token = ex.getRequestHeaders().getFirst("Token");
                    JSONObject reply;
                    try {
                        JSONObject p = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
                        reply = api.call(parts[2], parts[3], p == null ? new JSONObject() : p,
                                token == null ? null : URLDecoder.decode(token, "utf-8"));
                    } catch (com.alibaba.fastjson.JSONException | ClassCastException e) {
                        reply = Api.obj("err_code", 1, "ret_code", 1, "ret_message", "请求格式不正确", "ret_err_message", "请求格式不正确");
                    }
                    send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
                } else if (path.equalsIgnoreCase("/FileUpLoad/uploadImage")) {
                    send(ex, 200, "application/json; charset=utf-8",
                            JSON.toJSONString(upload(ex.getRequestHeaders().getFirst("Content-Type"), body)).getBytes(StandardCharsets.UTF_8));
                } else if (store.files.containsKey(path)) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.files.get(path));
                } else if (path.equals("/logo.png") || path.matches("/img/[\\w.-]+\\.png")) {
                    send(ex, 200, "image/png", png(path.equals("/logo.png") ? 96 : 160, 96, 0x3F51B5 ^ (path.hashCode() & 0x7F7F7F)));
                } else if (path.matches("/video/\\d+\\.mp4")) {
                    // A few bytes standing for a clip: the header box of an MP4 file.
                    send(ex, 200, "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
                } else {
                    String page = page(path, query == null ? "" : query, ex.getRequestHeaders().getFirst("Token"));
                    if (page == null) send(ex, 404, "text/html; charset=utf-8", html("页面不存在", "").getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** Article, course, points-mall and invite pages; null when there is no such page. */
    private String page(String path, String query, String token) {
        Matcher m = Pattern.compile("/news/(\\w+)\\.html").matcher(path);
        if (m.matches()) {
            JSONObject a = Store.byId(store.articles, "articleId", m.group(1));
            if (a == null) return null;
            Store.User u = store.userByToken(token);
            if (u != null) u.reads.add(Store.today() + "/" + a.getString("articleId"));
            return html(a.getString("articleTitle"), "<p>" + esc(a.getString("wechatAccountName")) + " " + a.getString("articlePublishDate")
                    + "</p><img src=\"" + a.getString("articleCoverURL") + "\"><p>" + esc(a.getString("articleContent")) + "</p>");
        }
        m = Pattern.compile("/course/(\\d+)\\.html").matcher(path);
        if (m.matches()) {
            JSONObject c = store.course(Integer.parseInt(m.group(1)));
            return c == null ? null : html(c.getString("courseName"), "<p>" + esc(c.getString("teacherName")) + " "
                    + esc(c.getString("universityName")) + "</p><p>" + esc(c.getString("courseIntroduction")) + "</p>");
        }
        m = Pattern.compile("(?:^|&)(?:uid|inviter)=(\\d+)").matcher(query);
        Store.User u = m.find() ? store.users.get(Integer.parseInt(m.group(1))) : null;
        if (u == null) return null;
        if (path.equals("/credit/login")) return mall(u, "积分商城", path + "?" + query, "<p>" + esc(u.nick) + "</p><p>当前积分：" + u.points + "</p>");
        if (path.equals("/credit/order")) return mall(u, "我的订单", path + "?" + query, "<p>暂无兑换记录</p>");
        if (path.equals("/register")) return html("注册", "<p>" + esc(u.nick) + " 邀请您注册</p>");
        return null;
    }

    /** A points-mall page whose buttons ask the app, through its "app" object, to share the page, log in,
     *  copy the user's exchange code (made on the first visit) and show the user's points. */
    private String mall(Store.User u, String title, String pathAndQuery, String body) {
        if (u.exchangeCode == null) u.exchangeCode = String.format("DH%08d", ThreadLocalRandom.current().nextInt(100000000));
        return html(title, body + button("分享", "share", base + pathAndQuery, "", title, "积分兑换好礼") + button("登录", "login")
                + button("复制兑换码 " + u.exchangeCode, "copyCode", u.exchangeCode) + button("刷新积分", "localRefresh", String.valueOf(u.points)));
    }

    private static String button(String label, String call, String... args) {
        StringBuilder js = new StringBuilder("app." + call + "(");
        for (int i = 0; i < args.length; i++) js.append(i > 0 ? "," : "").append('\'').append(args[i].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
        return "<p><button onclick=\"" + esc(js + ")").replace("\"", "&quot;") + "\">" + esc(label) + "</button></p>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Multipart form post with a file part (the avatar) and a "cutsize" field "w_h"; keeps a w×h thumbnail. */
    private JSONObject upload(String contentType, byte[] body) {
        byte[] file = null;
        String cut = "120_120", ext = ".jpg";
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (b.find()) {
            for (String part : new String(body, RAW).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), value = part.substring(h + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                Matcher f = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(head);
                if (f.find()) {
                    file = value.getBytes(RAW);
                    if (".png".equalsIgnoreCase(f.group(1))) ext = ".png";
                } else if (head.matches("(?s).*[; ]name=\"cutsize\".*") && value.trim().matches("\\d+_\\d+")) cut = value.trim();
            }
        }
        if (file == null || file.length == 0)
            return Api.obj("success", false, "AbsoluteThumbURL", "", "FullThumbURL", "", "Message", "没有收到图片");
        String[] wh = cut.split("_");
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(file));
            if (in != null) {
                int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
                BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = out.createGraphics();
                g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(in, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                ImageIO.write(out, ext.substring(1), o);
                file = o.toByteArray();
            }
        } catch (Exception e) {
            // Not an image ImageIO reads: kept as it came.
        }
        String path = "/upload/avatar/" + (store.nextId++) + "_" + cut + ext;
        store.files.put(path, file);
        return Api.obj("success", true, "AbsoluteThumbURL", path, "FullThumbURL", base + path, "Message", "");
    }

    /** A small checkered PNG in the given colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) im.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? rgb : 0xFFFFFF);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }
}
