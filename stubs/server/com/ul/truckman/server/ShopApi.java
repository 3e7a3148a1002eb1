/*
 * Part of the backend replacement (not the real backend): the shop — goods search and detail with
 * their stock, each account's cart, the kami balance (key "kami" on the account in Db.users), the
 * agents' QR codes and the service centres nearest to the user. Orders are in OrderApi.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public final class ShopApi {
    /** What one kami point is worth, in fen. */
    static final int KAMI_FEN = 1;
    /** Search results per page. */
    private static final int SEARCH_PAGE_SIZE = 10;

    /** Cart lines by phone: {cartId, goodId, number}, oldest first. */
    private static final Map<String, List<JsonObject>> carts = new HashMap<>();
    private static int nextCartId = 1;

    private ShopApi() {
    }

    static void register() {
        OrderApi.register();
        BackendServer.on("/site/goodsSearch.do", ShopApi::goodsSearch);
        BackendServer.on("/site/goodsDetail.do", ShopApi::goodsDetail);
        BackendServer.on("/site/cartAddGoods.do", ShopApi::cartAddGoods);
        BackendServer.on("/site/cartList.do", ShopApi::cartList);
        BackendServer.on("/site/cartEditGoods.do", ShopApi::cartEditGoods);
        BackendServer.on("/site/cartDeleteGoods.do", ShopApi::cartDeleteGoods);
        BackendServer.on("/site/userAccount.do", ShopApi::userAccount);
        BackendServer.on("/site/codeVerify.do", ShopApi::codeVerify);
        BackendServer.on("/site/serviceCenterList.do", ShopApi::serviceCenterList);
        BackendServer.onReset(() -> {
            carts.clear();
            nextCartId = 1;
        });
    }

    /** TEST API: sets the kami balance of an account. */
    public static void setKami(String phone, int kami) {
        synchronized (BackendServer.class) {
            setKami(db.users.get(phone), kami);
        }
    }

    /** TEST API: what /app/personalInfo.do (account area) stores — a personal profile is complete. */
    public static void setProfile(String phone, String name, String truckType, String truckNumber) {
        synchronized (BackendServer.class) {
            JsonObject user = db.users.get(phone);
            user.addProperty("name", name);
            user.addProperty("truckType", truckType);
            user.addProperty("truckNumber", truckNumber);
        }
    }

    /** TEST API: the stock of a product. */
    public static int stock(String goodId) {
        synchronized (BackendServer.class) {
            return Integer.parseInt(text(good(goodId), "stockNum"));
        }
    }

    /** The stored product (changes to it stay until reset), or null. */
    static JsonObject good(String goodId) {
        for (JsonElement element : db.seed.getAsJsonArray("goods")) {
            if (text(element.getAsJsonObject(), "goodId").equals(goodId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stored seed entry of list `name` whose `key` is `value`, or null. */
    static JsonObject seedEntry(String name, String key, String value) {
        for (JsonElement element : db.seed.getAsJsonArray(name)) {
            if (!value.isEmpty() && text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static int kami(JsonObject user) {
        return user.has("kami") ? user.get("kami").getAsInt() : 0;
    }

    static void setKami(JsonObject user, int kami) {
        user.addProperty("kami", String.valueOf(kami));
    }

    static List<JsonObject> cart(String phone) {
        List<JsonObject> cart = carts.get(phone);
        if (cart == null) {
            cart = new ArrayList<>();
            carts.put(phone, cart);
        }
        return cart;
    }

    /** The user's cart line of a product, or null. */
    static JsonObject cartLineOf(String phone, String goodId) {
        for (JsonObject line : cart(phone)) {
            if (text(line, "goodId").equals(goodId)) {
                return line;
            }
        }
        return null;
    }

    /** A positive whole number, or 0 when the text is none. */
    static int quantity(String text) {
        try {
            int number = Integer.parseInt(text.trim());
            return number > 0 ? number : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Products whose name holds the query (every product for an empty one), SEARCH_PAGE_SIZE a page. */
    private static JsonObject goodsSearch(JsonObject param) {
        String query = text(param, "query").trim().toLowerCase();
        JsonArray hits = new JsonArray();
        for (JsonElement good : db.seedList("goods")) {
            if (text(good.getAsJsonObject(), "goodName").toLowerCase().contains(query)) {
                hits.add(good);
            }
        }
        return ok(array(SiteApi.page(SiteApi.goodsRows(hits), param, SEARCH_PAGE_SIZE)));
    }

    private static JsonObject goodsDetail(JsonObject param) {
        JsonObject good = good(text(param, "goodsId"));
        return good == null ? fail("商品不存在或已下架") : ok(array(good.deepCopy()));
    }

    private static JsonObject cartAddGoods(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonObject good = good(text(param, "goodId"));
        int number = quantity(text(param, "number"));
        if (good == null) {
            return fail("商品不存在或已下架");
        }
        if (number == 0) {
            return fail("商品数量不正确");
        }
        String phone = text(user, "phone");
        JsonObject line = cartLineOf(phone, text(good, "goodId"));
        int total = number + (line == null ? 0 : line.get("number").getAsInt());
        if (total > Integer.parseInt(text(good, "stockNum"))) {
            return fail("库存不足，仅剩" + text(good, "stockNum") + "件");
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("cartId", String.valueOf(nextCartId++));
            line.addProperty("goodId", text(good, "goodId"));
            cart(phone).add(line);
        }
        line.addProperty("number", total);
        return reply("1", "已加入购物车", null);
    }

    /** The cart's lines with their products' name, price and picture, as one page. */
    private static JsonObject cartList(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonArray rows = new JsonArray();
        for (JsonObject line : cart(text(user, "phone"))) {
            JsonObject good = good(text(line, "goodId"));
            JsonObject row = line.deepCopy();
            for (String key : new String[]{"goodName", "discountPrice", "smallImg"}) {
                row.add(key, good.get(key));
            }
            rows.add(row);
        }
        return ok(array(SiteApi.page(rows, param, 200)));
    }

    private static JsonObject cartEditGoods(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonObject line = cartLine(user, text(param, "cartId"));
        int number = quantity(text(param, "number"));
        if (line == null) {
            return fail("购物车中没有该商品");
        }
        if (number == 0) {
            return fail("商品数量不正确");
        }
        String stock = text(good(text(line, "goodId")), "stockNum");
        if (number > Integer.parseInt(stock)) {
            return fail("库存不足，仅剩" + stock + "件");
        }
        line.addProperty("number", number);
        return reply("1", "修改成功", null);
    }

    private static JsonObject cartDeleteGoods(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonObject line = cartLine(user, text(param, "cartId"));
        if (line == null) {
            return fail("购物车中没有该商品");
        }
        cart(text(user, "phone")).remove(line);
        return reply("1", "已移出购物车", null);
    }

    private static JsonObject cartLine(JsonObject user, String cartId) {
        for (JsonObject line : cart(text(user, "phone"))) {
            if (text(line, "cartId").equals(cartId)) {
                return line;
            }
        }
        return null;
    }

    /** The kami balance and what it is worth in fen. */
    private static JsonObject userAccount(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonObject account = new JsonObject();
        account.addProperty("kami", String.valueOf(kami(user)));
        account.addProperty("kamiMoneyxEchange", String.valueOf(kami(user) * KAMI_FEN));
        return ok(array(account));
    }

    /** The agent whose QR code ({codeId, codeType}) was scanned. */
    private static JsonObject codeVerify(JsonObject param) {
        if (db.session(param) == null) {
            return expired();
        }
        JsonObject agent = seedEntry("agents", "codeId", text(param, "codeId"));
        if (agent == null || !text(agent, "codeType").equals(text(param, "codeType"))) {
            return fail("二维码无效");
        }
        JsonObject row = new JsonObject();
        for (String key : new String[]{"agentId", "agentName", "address", "agentType", "centerId"}) {
            row.add(key, agent.get(key));
        }
        return ok(array(row));
    }

    /** Centres nearest first from location "longitude,latitude"; page from 0, 20 a page unless asked. */
    private static JsonObject serviceCenterList(JsonObject param) {
        String[] location = text(param, "location").split(",");
        final double longitude;
        final double latitude;
        try {
            longitude = Double.parseDouble(location[0].trim());
            latitude = Double.parseDouble(location[1].trim());
        } catch (RuntimeException e) {
            return fail("无法获取您的位置");
        }
        List<JsonObject> centres = new ArrayList<>();
        for (JsonElement centre : db.seedList("centres")) {
            centres.add(centre.getAsJsonObject());
        }
        Collections.sort(centres, Comparator.comparingDouble(centre -> metres(latitude, longitude,
                Double.parseDouble(text(centre, "centerLatitude")), Double.parseDouble(text(centre, "centerLongitude")))));
        JsonArray rows = new JsonArray();
        for (JsonObject centre : centres) {
            rows.add(CentreApi.row(centre));
        }
        return ok(array(SiteApi.page(rows, param, 20)));
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
