// Stand-in for the app's backend, which can't be had: the live in-memory state of the stand-in
// server, filled from /stubserver/seed.json. Tests read and set it up directly.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class Store {

    public static final class User {
        public int id;
        /** exchangeCode: the points mall's code for the user, made on the first visit */
        public String mobile, password, nick = "", birthday = "", avatar = "", token, exchangeCode;
        public int sex, points;
        public float balance;
        public boolean mobileChanged;
        /** JSONObjects in the reply spelling: addresses (isDefault "Y"/"N"), payout accounts (isDefault 1/0),
         *  withdrawals (Pascal keys, newest first), account logs (logType 1 points / 2 money, newest first). */
        public final List<JSONObject> addresses = new ArrayList<>(), bankAccounts = new ArrayList<>(),
                withdrawals = new ArrayList<>(), accountLogs = new ArrayList<>();
        /** days as yyyy-MM-dd; reads as "day/articleId"; adClicks holds the day of each ad click */
        public final Set<String> checkIns = new TreeSet<>(), loginDays = new TreeSet<>(), studyDays = new TreeSet<>(),
                reads = new TreeSet<>();
        public final List<String> adClicks = new ArrayList<>();
        /** article ids collected; course ids joined, liked and shared; subscribed tag ids (empty = the default tags) */
        public final List<Integer> collections = new ArrayList<>(), joins = new ArrayList<>(), likes = new ArrayList<>(),
                shares = new ArrayList<>(), tags = new ArrayList<>();
        /** courseId -> last chapter id played; chapter ids ever played */
        public final Map<Integer, Integer> lastChapter = new HashMap<>();
        public final Set<Integer> readChapters = new HashSet<>();
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** mobile -> code still waiting to be used; lastSms keeps every mobile's last issued code */
    public final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    /** uploaded files by the path they are served at */
    public final Map<String, byte[]> files = new HashMap<>();
    public final JSONArray tags, articles, newsAds, moneyAds, uniAds, categories, courses;
    public int nextId = 5000;
    private final SecureRandom random = new SecureRandom();

    Store(String base) throws IOException {
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
        }
        JSONObject seed = JSON.parseObject(text);
        tags = seed.getJSONArray("tags");
        newsAds = seed.getJSONArray("newsAds");
        moneyAds = seed.getJSONArray("moneyAds");
        uniAds = seed.getJSONArray("uniAds");
        categories = seed.getJSONArray("categories");
        for (JSONObject c : objects(categories)) {
            c.put("iconURL", base + "/img/cat" + c.getIntValue("id") + ".png");
            c.put("backGroundURL", base + "/img/catbg" + c.getIntValue("id") + ".png");
        }
        JSONArray accounts = seed.getJSONArray("accounts");
        articles = seed.getJSONArray("articles");
        for (JSONObject a : objects(articles)) {
            int id = a.getIntValue("id"), tag = a.getIntValue("tagId");
            a.put("articleId", String.valueOf(id));
            a.put("articleTag", byId(tags, "id", tag).getString("name"));
            a.put("wechatAccountName", accounts.getString((tag - 1) % accounts.size()));
            a.put("accountIconURL", base + "/img/acc" + tag + ".png");
            String[] covers = {"articleCoverURL", "articleCoverURL2", "articleCoverURL3", "articleSourceCoverURL"};
            for (int i = 0; i < covers.length; i++) a.put(covers[i], base + "/img/art" + id + "_" + i + ".png");
            a.put("articleContent", a.getString("articleDigest"));
            a.put("articlePublishDate", "2016-05-" + String.format("%02d", 1 + id % 28));
        }
        courses = seed.getJSONArray("courses");
        for (JSONObject c : objects(courses)) {
            int id = c.getIntValue("courseId");
            c.put("courseCoverURL", base + "/img/course" + id + ".png");
            c.put("teacherAvatarURL", base + "/img/teacher" + c.getIntValue("teacherId") + ".png");
            c.put("courseCategoryName", byId(categories, "id", c.getIntValue("courseCategoryId")).getString("categoryName"));
            // The seed holds chapters as [groupName, [childNames]]; the reply holds a flat list, each
            // child pointing at its group through parentChapterId.
            JSONArray flat = new JSONArray();
            int n = 0, groups = 0, children = 0;
            for (Object g : c.getJSONArray("chapters")) {
                JSONArray group = (JSONArray) g;
                int gid = id * 100 + (++n);
                flat.add(chapter(gid, group.getString(0), 0, ++groups, 0, id, ""));
                int sort = 0;
                for (Object name : group.getJSONArray(1)) {
                    int cid = id * 100 + (++n);
                    flat.add(chapter(cid, (String) name, gid, ++sort, 1, id, base + "/video/" + cid + ".mp4"));
                    children++;
                }
            }
            c.put("chapters", flat);
            c.put("chapterCount", children);
        }
        for (JSONObject s : objects(seed.getJSONArray("users"))) {
            User u = new User();
            u.id = s.getIntValue("id");
            u.mobile = s.getString("mobile");
            u.password = s.getString("password");
            u.nick = s.getString("nick");
            u.birthday = s.getString("birthday");
            u.sex = s.getIntValue("sex");
            u.balance = s.getFloatValue("balance");
            u.points = s.getIntValue("points");
            u.collections.addAll(s.getJSONArray("collections").toJavaList(Integer.class));
            users.put(u.id, u);
            // Opening entries so the logs agree with the seeded balance and points.
            if (u.points > 0) addLog(u, 1, u.points, "注册奖励", "新用户奖励");
            if (u.balance > 0) addLog(u, 2, u.balance, "邀请奖励", "邀请好友奖励");
        }
    }

    private static JSONObject chapter(int id, String name, int parent, int sort, int type, int courseId, String video) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("chapterName", name);
        o.put("parentChapterId", parent);
        o.put("sortId", sort);
        o.put("chapterType", type);
        o.put("courseId", courseId);
        o.put("videoURL", video);
        return o;
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    static JSONObject byId(Collection<?> list, String key, Object id) {
        for (Object o : list) {
            JSONObject j = (JSONObject) o;
            if (String.valueOf(j.get(key)).equals(String.valueOf(id))) return j;
        }
        return null;
    }

    public String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public JSONObject course(int courseId) {
        return byId(courses, "courseId", courseId);
    }

    /** A new token for the user (the previous one stops working); only [0-9a-f], so URL encoding keeps it. */
    String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return u.token = sb.toString();
    }

    String newCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        lastSms.put(mobile, code);
        return code;
    }

    void addLog(User u, int type, float inc, String category, String note) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(nextId++));
        o.put("logType", type);
        o.put("incValue", inc);
        o.put("accBalance", type == 1 ? u.points : u.balance);
        o.put("incCategory", category);
        o.put("createDate", now());
        o.put("note", note);
        u.accountLogs.add(0, o);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
