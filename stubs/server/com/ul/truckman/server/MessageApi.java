/*
 * Part of the backend replacement (not the real backend): the messages — notices and promotions —
 * and the unread count of 我的. The seed's notices (type "0": announcements without an order) go to
 * every account; order notices (types 1–5 as InformFragment routes them: 1 order, 2 pickup to
 * verify, 3 company order, 4 authorisation, 5 authorised company order) go to one account through
 * addNotice. A notice counts as unread for an account until it reads it through its detail. The
 * promotions come from the seed; each tap on one is counted. Both lists are newest first, 5 a
 * page unless asked otherwise.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.expired;
import static com.ul.truckman.server.BackendServer.fail;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

public final class MessageApi {
    private static final int PAGE_SIZE = 5;
    private static final String[] NOTICE_KEYS = {"informationId", "type", "title", "content", "createTime"};
    private static final String[] PROMOTION_KEYS = {"informationId", "pushType", "advertUrl", "goodsId", "title",
            "advertImg", "createTime"};
    private static final int FIRST_NOTICE_ID = 5101;

    /** Order notices, oldest first: the notice keys plus "phone" (its account) and "orderId". */
    private static final List<JsonObject> notices = new ArrayList<>();
    private static int nextNoticeId = FIRST_NOTICE_ID;
    /** The notices each account has read (informationIds), by phone. */
    private static final Map<String, Set<String>> read = new HashMap<>();
    /** Taps on each promotion, by informationId. */
    private static final Map<String, Integer> taps = new HashMap<>();

    private MessageApi() {
    }

    static void register() {
        BackendServer.on("/site/getNoticeInfoListPersonal.do", MessageApi::getNoticeInfoListPersonal);
        BackendServer.on("/site/getNoticeInfoDetail.do", MessageApi::getNoticeInfoDetail);
        BackendServer.on("/site/aboutBusiness.do", MessageApi::aboutBusiness);
        BackendServer.on("/site/getExtensionInfoList.do", MessageApi::getExtensionInfoList);
        BackendServer.on("/site/extensionInfoStatistics.do", MessageApi::extensionInfoStatistics);
        BackendServer.onReset(() -> {
            notices.clear();
            nextNoticeId = FIRST_NOTICE_ID;
            read.clear();
            taps.clear();
        });
    }

    /**
     * Posts an order notice to one account (what the order endpoints do when an order changes);
     * returns its informationId.
     */
    public static String addNotice(String phone, String type, String title, String content, String orderId) {
        synchronized (BackendServer.class) {
            JsonObject notice = new JsonObject();
            notice.addProperty("informationId", String.valueOf(nextNoticeId++));
            notice.addProperty("type", type);
            notice.addProperty("title", title);
            notice.addProperty("content", content);
            notice.addProperty("createTime", OrderApi.now());
            notice.addProperty("orderId", orderId);
            notice.addProperty("phone", phone);
            notices.add(notice);
            return text(notice, "informationId");
        }
    }

    /** TEST API: how often a promotion was tapped. */
    public static int taps(String informationId) {
        synchronized (BackendServer.class) {
            Integer count = taps.get(informationId);
            return count == null ? 0 : count;
        }
    }

    /** The notices an account gets, newest first (the later one first at the same time). */
    private static List<JsonObject> noticesOf(String phone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement notice : db.seedList("notices")) {
            list.add(notice.getAsJsonObject());
        }
        for (JsonObject notice : notices) {
            if (text(notice, "phone").equals(phone)) {
                list.add(notice);
            }
        }
        return newestFirst(list);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        Collections.reverse(list);
        Collections.sort(list, Collections.reverseOrder(Comparator.comparing(entry -> text(entry, "createTime"))));
        return list;
    }

    private static Set<String> readBy(String phone) {
        Set<String> ids = read.get(phone);
        if (ids == null) {
            ids = new HashSet<>();
            read.put(phone, ids);
        }
        return ids;
    }

    private static JsonArray rows(List<JsonObject> entries, String[] keys) {
        JsonArray rows = new JsonArray();
        for (JsonObject entry : entries) {
            JsonObject row = new JsonObject();
            for (String key : keys) {
                row.add(key, entry.get(key));
            }
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject getNoticeInfoListPersonal(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        return ok(array(SiteApi.page(rows(noticesOf(text(user, "phone")), NOTICE_KEYS), param, PAGE_SIZE)));
    }

    /** One of the account's notices, with the order it is about ("" for none); it is read from now on. */
    private static JsonObject getNoticeInfoDetail(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        String phone = text(user, "phone");
        for (JsonObject notice : noticesOf(phone)) {
            if (text(notice, "informationId").equals(text(param, "informationId"))) {
                readBy(phone).add(text(notice, "informationId"));
                JsonObject detail = rows(Collections.singletonList(notice), NOTICE_KEYS).get(0).getAsJsonObject();
                detail.addProperty("orderId", text(notice, "orderId"));
                return ok(array(detail));
            }
        }
        return fail("该通知不存在");
    }

    /** data[0].noReadNotice: how many of the account's notices it has not read. */
    private static JsonObject aboutBusiness(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        String phone = text(user, "phone");
        int unread = 0;
        for (JsonObject notice : noticesOf(phone)) {
            if (!readBy(phone).contains(text(notice, "informationId"))) {
                unread++;
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("noReadNotice", String.valueOf(unread));
        return ok(array(counts));
    }

    private static JsonObject getExtensionInfoList(JsonObject param) {
        if (db.session(param) == null) {
            return expired();
        }
        List<JsonObject> promotions = new ArrayList<>();
        for (JsonElement promotion : db.seedList("promotions")) {
            promotions.add(promotion.getAsJsonObject());
        }
        return ok(array(SiteApi.page(rows(newestFirst(promotions), PROMOTION_KEYS), param, PAGE_SIZE)));
    }

    /** A tap on a promotion: counted. */
    private static JsonObject extensionInfoStatistics(JsonObject param) {
        if (db.session(param) == null) {
            return expired();
        }
        String id = text(param, "informationId");
        if (ShopApi.seedEntry("promotions", "informationId", id) == null) {
            return fail("该推广不存在");
        }
        taps.put(id, taps(id) + 1);
        return reply("1", "成功", null);
    }
}
