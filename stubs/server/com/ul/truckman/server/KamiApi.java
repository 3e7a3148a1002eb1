/*
 * Part of the backend replacement (not the real backend): earning kami and its history. Sharing an
 * offer of the kami list (seed offers of type "2", found by their action and conditions) credits
 * its "kami" to the account once (LexinApi.claimOnce, as for the hub's offers) and writes a
 * record, as do the kami an order takes and the kami a cancelled order gives back (change); the
 * history lists an account's records, newest first. The balance itself is the account's "kami"
 * (ShopApi).
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.expired;
import static com.ul.truckman.server.BackendServer.fail;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

final class KamiApi {
    private static final int PAGE_SIZE = 20;

    /**
     * Kami records by phone, oldest first: recordId, beforeScore, thisScore, afterScore, type ("0"
     * earned or given back, "1" spent), recordDescription, createTime.
     */
    private static final Map<String, List<JsonObject>> records = new HashMap<>();
    private static int nextRecordId = 1;

    private KamiApi() {
    }

    static void register() {
        BackendServer.on("/site/favourableAction.do", KamiApi::favourableAction);
        BackendServer.on("/site/scoreRecord.do", KamiApi::scoreRecord);
        BackendServer.onReset(() -> {
            records.clear();
            nextRecordId = 1;
        });
    }

    /** The reward for sharing the offer with the sent action and conditions: once per account. */
    private static JsonObject favourableAction(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonObject offer = null;
        for (JsonElement element : db.seedList("offers")) {
            JsonObject candidate = element.getAsJsonObject();
            if (text(candidate, "type").equals("2") && text(candidate, "action").equals(text(param, "action"))
                    && text(candidate, "conditions").equals(text(param, "conditions"))) {
                offer = candidate;
            }
        }
        if (offer == null) {
            return fail("该优惠不存在");
        }
        if (!LexinApi.claimOnce(user, offer)) {
            return fail("您已获得过该奖励");
        }
        int kami = Integer.parseInt(text(offer, "kami"));
        change(user, kami, text(offer, "title"));
        return reply("1", "分享成功，" + text(offer, "resultDescription"), null);
    }

    /** Adds kami points to the account's balance (takes them when negative) and writes the record. */
    static void change(JsonObject user, int points, String description) {
        if (points == 0) {
            return;
        }
        int before = ShopApi.kami(user);
        int after = before + points;
        ShopApi.setKami(user, after);
        JsonObject record = new JsonObject();
        record.addProperty("recordId", String.valueOf(nextRecordId++));
        record.addProperty("beforeScore", String.valueOf(before));
        record.addProperty("thisScore", String.valueOf(Math.abs(points)));
        record.addProperty("afterScore", String.valueOf(after));
        record.addProperty("type", points > 0 ? "0" : "1");
        record.addProperty("recordDescription", description);
        record.addProperty("createTime", OrderApi.now());
        String phone = text(user, "phone");
        if (!records.containsKey(phone)) {
            records.put(phone, new ArrayList<>());
        }
        records.get(phone).add(record);
    }

    /** data[0]: the account's records, newest first, in pages. */
    private static JsonObject scoreRecord(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        List<JsonObject> list = new ArrayList<>();
        if (records.containsKey(text(user, "phone"))) {
            list.addAll(records.get(text(user, "phone")));
        }
        Collections.reverse(list);
        JsonArray rows = new JsonArray();
        for (JsonObject record : list) {
            rows.add(record.deepCopy());
        }
        return ok(array(SiteApi.page(rows, param, PAGE_SIZE)));
    }
}
