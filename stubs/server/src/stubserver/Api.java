// Stand-in for the app's backend, which can't be had: the Service/method calls under /Api, with the
// rules of the contract in shared/gaps/api.md, working on the state in Store.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Api {
    static final int PAGE_SIZE = 10;

    /** Ends a call with a failure envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Store store;
    private final String base;

    Api(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    /** The whole reply envelope for one call. */
    JSONObject call(String service, String method, JSONObject p, String token) {
        JSONObject r = new JSONObject(true);
        try {
            Object data = run((service + "/" + method).toLowerCase(), p, store.userByToken(token));
            r.put("err_code", 0);
            r.put("ret_code", 0);
            r.put("ret_message", "");
            r.put("ret_err_message", "");
            r.put("ret_data", data == null ? new JSONObject() : data);
        } catch (Fail f) {
            r.put("err_code", f.code);
            r.put("ret_code", f.code);
            r.put("ret_message", f.getMessage());
            r.put("ret_err_message", f.getMessage());
        }
        return r;
    }

    private Object run(String call, JSONObject p, Store.User me) {
        if (me != null) me.loginDays.add(Store.today());
        switch (call) {
            case "user/userlogin": {
                Store.User u = store.userByMobile(s(p, "accountId"));
                if (u == null || !u.password.equals(s(p, "password"))) throw fail("帐号或密码错误");
                return login(u);
            }
            case "user/registeruser": {
                String m = mobile(p, "accountId"), pw = password(p, "password");
                if (store.userByMobile(m) != null) throw fail("该手机号已注册");
                useCode(m, s(p, "code"));
                Store.User u = new Store.User();
                u.id = store.nextId++;
                u.mobile = m;
                u.password = pw;
                store.users.put(u.id, u);
                store.newToken(u);
                u.loginDays.add(Store.today());
                return obj("UserId", u.id, "Token", u.token);
            }
            case "user/sendsms": {
                String m = mobile(p, "mobile");
                int type = i(p, "type");
                boolean known = store.userByMobile(m) != null;
                if (type < 1 || type > 3) throw fail("验证码类型不正确");
                if (type != 2 && known) throw fail("该手机号已注册");
                if (type == 2 && !known) throw fail("该手机号未注册");
                // Printed instead of sent; tests read it with Store.lastSmsCode.
                System.out.println("[stubserver] SMS to " + m + " (type " + type + "): " + store.newCode(m));
                return null;
            }
            case "user/updateuserpassword": {
                String m = mobile(p, "mobile"), pw = password(p, "password");
                Store.User u = store.userByMobile(m);
                if (u == null) throw fail("该手机号未注册");
                useCode(m, s(p, "code"));
                u.password = pw;
                return login(u);
            }
            case "user/updateuserpassword2": {
                Store.User u = need(me);
                if (!u.password.equals(s(p, "oldpassword"))) throw fail("原密码不正确");
                u.password = password(p, "password");
                return obj("Token", store.newToken(u));
            }
            case "user/updateusermobile": {
                Store.User u = need(me);
                String m = mobile(p, "mobile");
                if (store.userByMobile(m) != null) throw fail("该手机号已注册");
                useCode(m, s(p, "code"));
                u.mobile = m;
                u.mobileChanged = true;
                return obj("Token", store.newToken(u));
            }
            case "user/getuserinfo": {
                Store.User u = need(me);
                return obj("userId", u.id, "accountId", u.mobile, "avatarURL", u.avatar, "fullAvatarURL", abs(u.avatar),
                        "userNick", u.nick, "mobile", u.mobile, "birthDay", u.birthday, "sexCode", u.sex);
            }
            case "user/updateuser": {
                Store.User u = need(me);
                String birthday = has(p, "Birthday") ? s(p, "Birthday") : u.birthday;
                if (!birthday.isEmpty()) {
                    try {
                        if (LocalDate.parse(birthday).isAfter(LocalDate.now())) throw fail("生日不正确");
                    } catch (java.time.format.DateTimeParseException e) {
                        throw fail("生日格式不正确");
                    }
                }
                int sex = has(p, "Sex") ? i(p, "Sex") : u.sex;
                if (sex < 0 || sex > 2) throw fail("性别不正确");
                if (has(p, "UserNick")) u.nick = s(p, "UserNick");
                if (has(p, "AvatarURL")) u.avatar = s(p, "AvatarURL");
                u.birthday = birthday;
                u.sex = sex;
                return null;
            }
            case "user/getuseraddr":
                return need(me).addresses;
            case "user/updateaddrdefault": {
                Store.User u = need(me);
                setDefault(u.addresses, find(u.addresses, i(p, "addrId"), "地址不存在"), "Y", "N");
                return null;
            }
            case "user/deleteaddr": {
                Store.User u = need(me);
                u.addresses.remove(find(u.addresses, i(p, "addrId"), "地址不存在"));
                setDefault(u.addresses, null, "Y", "N");
                return null;
            }
            case "user/createaddr":
            case "user/updateaddr": {
                Store.User u = need(me);
                JSONObject d = data(p), a;
                if (call.equals("user/createaddr")) {
                    a = new JSONObject(true);
                    a.put("id", store.nextId++);
                } else a = find(u.addresses, i(d, "id"), "地址不存在");
                for (String k : new String[]{"receiverName", "receiverMobilePhone", "streetAddr", "areaId"})
                    if (s(d, k).isEmpty()) throw fail("请填写完整的收货地址");
                for (String k : new String[]{"receiverName", "receiverMobilePhone", "provinceId", "provinceName", "cityId",
                        "cityName", "areaId", "areaName", "streetAddr"})
                    a.put(k, s(d, k));
                if (!a.containsKey("isDefault")) a.put("isDefault", "N");
                if (!u.addresses.contains(a)) u.addresses.add(a);
                setDefault(u.addresses, s(d, "isDefault").equalsIgnoreCase("Y") ? a : null, "Y", "N");
                return null;
            }
            case "user/getbankaccountlist":
                return need(me).bankAccounts;
            case "user/setbankaccountdefault": {
                Store.User u = need(me);
                setDefault(u.bankAccounts, find(u.bankAccounts, s(p, "Id"), "帐户不存在"), 1, 0);
                return null;
            }
            case "user/deletebankaccount": {
                Store.User u = need(me);
                u.bankAccounts.remove(find(u.bankAccounts, s(p, "Id"), "帐户不存在"));
                setDefault(u.bankAccounts, null, 1, 0);
                return null;
            }
            case "user/createbankaccount":
            case "user/updatebankaccount": {
                Store.User u = need(me);
                JSONObject d = data(p), b;
                if (call.equals("user/createbankaccount")) {
                    b = new JSONObject(true);
                    b.put("id", String.valueOf(store.nextId++));
                    b.put("userId", u.id);
                } else b = find(u.bankAccounts, s(d, "id"), "帐户不存在");
                int type = i(d, "accountType");
                if (s(d, "accountName").isEmpty() || s(d, "accountId").isEmpty()) throw fail("请填写完整的帐户信息");
                if (type != 1 && type != 2) throw fail("请选择帐户类型");
                b.put("accountId", s(d, "accountId"));
                b.put("accountName", s(d, "accountName"));
                b.put("accountType", type);
                if (!b.containsKey("isDefault")) b.put("isDefault", 0);
                if (!u.bankAccounts.contains(b)) u.bankAccounts.add(b);
                setDefault(u.bankAccounts, i(d, "isDefault") == 1 ? b : null, 1, 0);
                return null;
            }
            case "user/getuseraccount": {
                Store.User u = need(me);
                return obj("userId", u.id, "accountId", u.mobile, "userNick", u.nick, "avatarURL", abs(u.avatar),
                        "point", u.points, "accountMoney", u.balance, "checkIN", u.checkIns.contains(Store.today()) ? 1 : 0);
            }
            case "user/usercheckin": {
                Store.User u = need(me);
                if (!u.checkIns.add(Store.today())) throw fail("今天已经签到过了");
                u.points += 10;
                store.addLog(u, 1, 10, "签到", "每日签到奖励");
                return null;
            }
            case "user/createwithdrawlog": {
                Store.User u = need(me);
                float cash = f(p, "cashValue");
                if (u.balance < 10f) throw fail("账户余额大于10元才可提现哦");
                if (cash <= 0) throw fail("提现金额格式不正确");
                if (cash > u.balance) throw fail("提现金额超出了范围");
                String accountId = s(p, "accountId"), name = s(p, "name");
                int type = i(p, "acctype");
                if (accountId.isEmpty()) {
                    // No account chosen: the default payout account is used.
                    JSONObject b = null;
                    for (JSONObject x : u.bankAccounts) if (x.getIntValue("isDefault") == 1) b = x;
                    if (b == null) throw fail("请先添加提现帐户");
                    accountId = b.getString("accountId");
                    name = b.getString("accountName");
                    type = b.getIntValue("accountType");
                }
                u.balance -= cash;
                JSONObject w = obj("Id", String.valueOf(store.nextId++), "UserId", u.id, "UserName", name,
                        "AccountId", accountId, "AccountType", type, "CashValue", cash, "CreateDate", Store.now(),
                        "Status", 0, "Memo", s(p, "memo"), "Note", "");
                u.withdrawals.add(0, w);
                store.addLog(u, 2, -cash, "提现", "提现申请");
                return null;
            }
            case "user/getwithdrawlog":
                return page(need(me).withdrawals, p);
            case "user/getaccountlog": {
                Store.User u = need(me);
                int type = i(p, "logType") == 2 ? 2 : 1;
                List<JSONObject> logs = new ArrayList<>();
                for (JSONObject l : u.accountLogs) if (l.getIntValue("logType") == type) logs.add(l);
                return page(logs, p);
            }
            case "user/gettaskview": {
                Store.User u = need(me);
                String today = Store.today();
                int reads = 0;
                for (String r : u.reads) if (r.startsWith(today + "/")) reads++;
                return obj("userId", u.id, "point", u.points, "loginDays", u.loginDays.size(),
                        "readerFlag", reads, "readerMax", 5,
                        "universityFlag", u.studyDays.contains(today) ? 1 : 0, "universityMax", 1,
                        "updateAvatar", u.avatar.isEmpty() ? 0 : 1, "updateMobile", u.mobileChanged ? 1 : 0,
                        "updateAddr", u.addresses.isEmpty() ? 0 : 1,
                        "updateUserInfo", u.nick.isEmpty() || u.birthday.isEmpty() || u.sex == 0 ? 0 : 1);
            }
            case "user/createfeedback": {
                if (s(p, "content").isEmpty()) throw fail("请输入反馈内容");
                store.feedbacks.add(obj("userId", me == null ? 0 : me.id, "content", s(p, "content"),
                        "mobile", s(p, "mobile"), "createDate", Store.now()));
                return null;
            }
            case "user/getarticletagsbyuser": {
                JSONArray list = new JSONArray();
                if (me != null && !me.tags.isEmpty()) {
                    for (int id : me.tags) list.add(Store.byId(store.tags, "id", id));
                } else for (JSONObject t : Store.objects(store.tags)) if (t.getIntValue("isDefault") == 1) list.add(t);
                return list;
            }
            case "user/getarticletags": {
                Store.User u = need(me);
                JSONArray list = new JSONArray();
                for (JSONObject t : Store.objects(store.tags)) {
                    JSONObject c = (JSONObject) t.clone();
                    if (u.tags.contains(t.getIntValue("id"))) c.put("isDefault", 2);
                    list.add(c);
                }
                return list;
            }
            case "user/savearticletags": {
                Store.User u = need(me);
                JSONArray ids = p.getJSONArray("ids");
                if (ids == null || ids.isEmpty()) throw fail("请至少选择一个频道");
                List<Integer> chosen = new ArrayList<>();
                for (int k = 0; k < ids.size(); k++) {
                    int id = ids.getIntValue(k);
                    if (Store.byId(store.tags, "id", id) == null) throw fail("频道不存在");
                    if (!chosen.contains(id)) chosen.add(id);
                }
                u.tags.clear();
                u.tags.addAll(chosen);
                return null;
            }
            case "user/getnewslistbypage": {
                int tag = i(p, "tagId");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : Store.objects(store.articles)) if (tag == 0 || a.getIntValue("tagId") == tag) list.add(a);
                return obj("ad", pageIndex(p) == 1 ? store.newsAds : new JSONArray(), "data", page(list, p));
            }
            case "user/addadvlistclickaction":
                need(me).adClicks.add(Store.today());
                return null;
            case "user/getusercollectionlistbypage": {
                JSONArray list = new JSONArray();
                for (int id : need(me).collections) {
                    JSONObject a = Store.byId(store.articles, "id", id);
                    if (a != null) list.add(a);
                }
                return list;
            }
            case "user/getmoneyad":
                return store.moneyAds;
            case "user/getregisterurl":
                return obj("url", base + "/register?inviter=" + need(me).id);
            case "user/addcourseshare":
                need(me).shares.add(course(i(p, "newsId")).getIntValue("courseId"));
                return null;
            case "university/getcourselistbyhome": {
                JSONArray recommend = new JSONArray();
                for (JSONObject c : Store.objects(store.courses))
                    if ("Y".equals(c.getString("isRecommend"))) recommend.add(simple(c));
                return obj("recommend", recommend, "categorys", store.categories, "ad", store.uniAds);
            }
            case "university/getcourselist": {
                int cat = i(p, "categoryId");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : Store.objects(store.courses))
                    if (cat == 0 || c.getIntValue("courseCategoryId") == cat) list.add(simple(c));
                return page(list, p);
            }
            case "university/getcourse": {
                JSONObject c = course(i(p, "courseId"));
                int id = c.getIntValue("courseId");
                JSONObject r = (JSONObject) c.clone();
                r.put("joinCount", joinCount(c));
                r.put("isJoin", me != null && me.joins.contains(id) ? 1 : 0);
                r.put("isLike", me != null && me.likes.contains(id) ? 1 : 0);
                r.put("lastChapterId", current(me, c).getIntValue("id"));
                return r;
            }
            case "university/updatelastreadchapter": {
                Store.User u = need(me);
                JSONObject c = course(i(p, "courseId"));
                JSONObject ch = Store.byId(c.getJSONArray("chapters"), "id", i(p, "chapterId"));
                if (ch == null || ch.getIntValue("parentChapterId") == 0) throw fail("章节不存在");
                u.lastChapter.put(c.getIntValue("courseId"), ch.getIntValue("id"));
                u.readChapters.add(ch.getIntValue("id"));
                u.studyDays.add(Store.today());
                return null;
            }
            case "university/joincourse": {
                Store.User u = need(me);
                int id = course(i(p, "courseId")).getIntValue("courseId");
                if (!u.joins.contains(id)) u.joins.add(id);
                return null;
            }
            case "university/addcollection": {
                Store.User u = need(me);
                Integer id = course(i(p, "courseId")).getIntValue("courseId");
                // A toggle: 0 = now liked, 1 = like removed.
                if (u.likes.remove(id)) return obj("result", 1);
                u.likes.add(id);
                return obj("result", 0);
            }
            case "university/getuserstudychapterlist":
                return studyList(need(me), need(me).joins);
            case "university/getusercollectionchapterlist":
                return studyList(need(me), need(me).likes);
            case "credit/login":
                return obj("url", base + "/credit/login?uid=" + need(me).id);
            case "credit/order":
                return obj("url", base + "/credit/order?uid=" + need(me).id);
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private JSONObject login(Store.User u) {
        store.newToken(u);
        u.loginDays.add(Store.today());
        return obj("token", u.token, "userId", u.id, "accountId", u.mobile, "userNick", u.nick, "fullName", "",
                "mobile", u.mobile, "avatarURL", abs(u.avatar), "sexCode", u.sex);
    }

    private String abs(String path) {
        if (path == null || path.isEmpty()) return "";
        return path.startsWith("http") ? path : base + path;
    }

    private void useCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(store.smsCodes.get(mobile))) throw fail("验证码不正确");
        store.smsCodes.remove(mobile);
    }

    private JSONObject course(int id) {
        JSONObject c = store.course(id);
        if (c == null) throw fail("课程不存在");
        return c;
    }

    private int joinCount(JSONObject c) {
        int n = c.getIntValue("joinCount");
        for (Store.User u : store.users.values()) if (u.joins.contains(c.getIntValue("courseId"))) n++;
        return n;
    }

    /** The chapter the user is at: the last one played, else the first playable one. */
    private static JSONObject current(Store.User u, JSONObject c) {
        JSONArray chapters = c.getJSONArray("chapters");
        Integer last = u == null ? null : u.lastChapter.get(c.getIntValue("courseId"));
        JSONObject ch = last == null ? null : Store.byId(chapters, "id", last);
        if (ch != null) return ch;
        for (JSONObject x : Store.objects(chapters)) if (x.getIntValue("parentChapterId") != 0) return x;
        return chapters.getJSONObject(0);
    }

    private JSONObject simple(JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"courseId", "courseCategoryId", "courseCategoryName", "courseName", "courseCoverURL",
                "universityName", "courseType", "courseTag", "isRecommend", "chapterCount"})
            o.put(k, c.get(k));
        o.put("joinCount", joinCount(c));
        return o;
    }

    private JSONArray studyList(Store.User u, List<Integer> courseIds) {
        JSONArray list = new JSONArray();
        for (int id : courseIds) {
            JSONObject c = store.course(id), ch = current(u, c);
            int done = 0, all = c.getIntValue("chapterCount");
            for (JSONObject x : Store.objects(c.getJSONArray("chapters")))
                if (x.getIntValue("parentChapterId") != 0 && u.readChapters.contains(x.getIntValue("id"))) done++;
            JSONObject parent = Store.byId(c.getJSONArray("chapters"), "id", ch.getIntValue("parentChapterId"));
            list.add(obj("courseId", id, "courseName", c.getString("courseName"), "courseCoverURL", c.getString("courseCoverURL"),
                    "chapterId", ch.getIntValue("id"), "chapterName", ch.getString("chapterName"),
                    "parentChapterName", parent == null ? "" : parent.getString("chapterName"),
                    "chapterType", ch.getIntValue("chapterType"), "percent", all == 0 ? 0f : (float) done / all));
        }
        return list;
    }

    /** Makes `chosen` the only default; with none chosen, keeps one default if the list has rows. */
    private static void setDefault(List<JSONObject> list, JSONObject chosen, Object yes, Object no) {
        if (chosen != null) for (JSONObject o : list) o.put("isDefault", o == chosen ? yes : no);
        for (JSONObject o : list) if (yes.equals(o.get("isDefault"))) return;
        if (!list.isEmpty()) list.get(0).put("isDefault", yes);
    }

    private static JSONObject find(List<JSONObject> list, Object id, String message) {
        JSONObject o = Store.byId(list, "id", id);
        if (o == null) throw fail(message);
        return o;
    }

    private static int pageIndex(JSONObject p) {
        return Math.max(1, i(p, "pageIndex"));
    }

    private static JSONArray page(List<?> all, JSONObject p) {
        int from = (pageIndex(p) - 1) * PAGE_SIZE;
        JSONArray r = new JSONArray();
        if (from < all.size()) r.addAll(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
        return r;
    }

    private static Store.User need(Store.User me) {
        if (me == null) throw new Fail(1010, "请先登录");
        return me;
    }

    private static Fail fail(String message) {
        return new Fail(1, message);
    }

    private static String mobile(JSONObject p, String key) {
        String m = s(p, key);
        if (!m.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
        return m;
    }

    private static String password(JSONObject p, String key) {
        String pw = s(p, key);
        if (pw.length() < 6) throw fail("密码不能少于6位");
        return pw;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    /** The `data` bean of Create/Update calls; its keys may come in either spelling. */
    private static JSONObject data(JSONObject p) {
        Object d = get(p, "data");
        if (!(d instanceof JSONObject)) throw fail("参数不正确");
        return (JSONObject) d;
    }

    /** Parameters are looked up exactly first, then ignoring case (beans carry Pascal and camel keys). */
    private static Object get(JSONObject p, String key) {
        if (p.get(key) != null) return p.get(key);
        for (Map.Entry<String, Object> e : p.entrySet())
            if (e.getKey().equalsIgnoreCase(key) && e.getValue() != null) return e.getValue();
        return null;
    }

    private static boolean has(JSONObject p, String key) {
        return get(p, key) != null;
    }

    private static String s(JSONObject p, String key) {
        Object v = get(p, key);
        return v == null ? "" : v.toString().trim();
    }

    private static int i(JSONObject p, String key) {
        try {
            return new BigDecimal(s(p, key)).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float f(JSONObject p, String key) {
        try {
            return new BigDecimal(s(p, key)).floatValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
