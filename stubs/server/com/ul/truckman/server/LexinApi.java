/*
 * Part of the backend replacement (not the real backend): 乐信 — call minutes left, call-back
 * requests through the platform line, and the offers (type "1" on the 乐信 hub, type "2" the kami
 * share list). An account's minutes live on its Db.users entry ("viewCallMinute" for 显号 calls,
 * "hideCallMinute" for 隐号 calls, both 0 for a new account); claiming the hub's offer credits the
 * minutes the seed offer gives, once per account ("favourablesGot" holds the ids claimed).
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.expired;
import static com.ul.truckman.server.BackendServer.fail;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

public final class LexinApi {
    private static final String VIEW = "viewCallMinute";
    private static final String HIDE = "hideCallMinute";
    private static final String GOT = "favourablesGot";
    /** Keys of an offer as the app reads it (model/response/Favorable). */
    private static final String[] OFFER_KEYS = {"favourableId", "title", "conditionDescription",
            "resultDescription", "action", "conditions"};

    /** Call requests the platform accepted, oldest first. */
    private static final List<JsonObject> calls = new ArrayList<>();

    private LexinApi() {
    }

    static void register() {
        BackendServer.on("/site/userAccountCall.do", LexinApi::userAccountCall);
        BackendServer.on("/app/createCall.do", param -> call(param, HIDE, "隐号"));
        BackendServer.on("/app/createLinkCedCall.do", param -> call(param, VIEW, "显号"));
        BackendServer.on("/site/favourableList.do", LexinApi::favourableList);
        BackendServer.on("/site/favourableGet.do", LexinApi::favourableGet);
        BackendServer.onReset(calls::clear);
    }

    /** data[0]: the minutes left for 显号 and 隐号 calls. */
    private static JsonObject userAccountCall(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonObject account = new JsonObject();
        account.addProperty(VIEW, String.valueOf(minutes(user, VIEW)));
        account.addProperty(HIDE, String.valueOf(minutes(user, HIDE)));
        return ok(array(account));
    }

    /**
     * A call-back request: the platform rings the caller from its line, then connects "reciver".
     * Needs minutes left of the call's kind; state "200" with data[0].displayNum = the line.
     */
    private static JsonObject call(JsonObject param, String kind, String kindName) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        String receiver = text(param, "reciver");
        if (receiver.isEmpty()) {
            return fail("被叫号码不能为空");
        }
        if (minutes(user, kind) <= 0) {
            return fail(kindName + "通话分钟数不足，请先领取或购买通话时长");
        }
        String line = db.seed.get("callLine").getAsString();
        JsonObject call = new JsonObject();
        call.addProperty("loginName", user.get("phone").getAsString());
        call.addProperty("reciver", receiver);
        call.addProperty("ulid", text(param, "ulid"));
        call.addProperty("kind", kind.equals(VIEW) ? "view" : "hide");
        call.addProperty("displayNum", line);
        calls.add(call);
        JsonObject data = new JsonObject();
        data.addProperty("displayNum", line);
        return reply("200", "呼叫成功，请等待" + line + "来电", array(data));
    }

    /** data[0].list: the seed offers of the asked "type". */
    private static JsonObject favourableList(JsonObject param) {
        if (db.session(param) == null) {
            return expired();
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : db.seedList("offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (offer.get("type").getAsString().equals(text(param, "type"))) {
                JsonObject row = new JsonObject();
                for (String key : OFFER_KEYS) {
                    row.add(key, offer.get(key));
                }
                list.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(array(result));
    }

    private static JsonObject favourableGet(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        return claim(user, text(param, "favourableId"));
    }

    /** Claims a hub offer (type "1") for the account: its minutes once, a second time refused. */
    private static JsonObject claim(JsonObject user, String favourableId) {
        JsonObject offer = null;
        for (JsonElement element : db.seedList("offers")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("type").getAsString().equals("1")
                    && candidate.get("favourableId").getAsString().equals(favourableId)) {
                offer = candidate;
            }
        }
        if (offer == null) {
            return fail("该优惠不存在");
        }
        if (!claimOnce(user, offer)) {
            return fail("您已领取过该优惠");
        }
        for (String kind : new String[]{VIEW, HIDE}) {
            user.addProperty(kind, minutes(user, kind) + offer.get(kind).getAsLong());
        }
        return reply("1", "领取成功，" + offer.get("resultDescription").getAsString(), null);
    }

    /** Marks an offer (hub or kami list) claimed by the account: false when it was claimed before. */
    static boolean claimOnce(JsonObject user, JsonObject offer) {
        if (!user.has(GOT)) {
            user.add(GOT, new JsonArray());
        }
        JsonArray got = user.getAsJsonArray(GOT);
        if (got.contains(offer.get("favourableId"))) {
            return false;
        }
        got.add(offer.get("favourableId"));
        return true;
    }

    private static long minutes(JsonObject user, String kind) {
        return user.has(kind) ? user.get(kind).getAsLong() : 0;
    }

    /** The hub offer claimed for an account, as its tap on 领取 does; returns the server's message. */
    public static String claim(String phone, String favourableId) {
        synchronized (BackendServer.class) {
            return claim(db.users.get(phone), favourableId).get("msg").getAsString();
        }
    }

    /** The last call request the platform accepted (loginName, reciver, ulid, kind, displayNum), or null. */
    public static JsonObject lastCall() {
        synchronized (BackendServer.class) {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1).deepCopy();
        }
    }
}
