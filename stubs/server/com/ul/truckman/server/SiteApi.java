/*
 * Part of the backend replacement (not the real backend): what the start needs — ads of the home
 * page and the store, the goods grid, the version check with its download and the device report.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

final class SiteApi {
    /** The path of the seed's latestVersion.downUrl. */
    static final String DOWNLOAD = "/app/truckman.apk";
    /** The file served there: any bytes (not a real archive), the same in every run. */
    static final byte[] APK = new byte[48 * 1024];

    static {
        new Random(20160801).nextBytes(APK);
    }

    private SiteApi() {
    }

    static void register() {
        BackendServer.on("/site/advertisementList.do", param -> ok(db.seedList("ads")));
        BackendServer.on("/site/goodsAdvertisementList.do", param -> ok(db.seedList("goodsAds")));
        BackendServer.on("/site/goodsList.do", param -> ok(array(page(goodsRows(db.seedList("goods")), 0, 20))));
        BackendServer.on("/app/versionUpdate.do", SiteApi::versionUpdate);
        BackendServer.on("/site/devicesData.do", param -> {
            db.devices.add(param);
            return ok(null);
        });
    }

    /** The grid's view of a product: id, name, price, sales and thumbnail. */
    static JsonArray goodsRows(JsonArray goods) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < goods.size(); i++) {
            JsonObject good = goods.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"goodId", "goodName", "discountPrice", "salesCount", "smallImg"}) {
                row.add(key, good.get(key));
            }
            rows.add(row);
        }
        return rows;
    }

    /** {page, count, pageSize, list}: page `page` (from 0) of `rows`, count = all rows. */
    static JsonObject page(JsonArray rows, int page, int pageSize) {
        JsonArray list = new JsonArray();
        for (int i = page * pageSize; i < rows.size() && i < (page + 1) * pageSize; i++) {
            list.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", String.valueOf(page));
        result.addProperty("count", String.valueOf(rows.size()));
        result.addProperty("pageSize", String.valueOf(pageSize));
        result.add("list", list);
        return result;
    }

    /** State "0": the app's version is the latest; "1": data[0] describes the latest. */
    private static JsonObject versionUpdate(JsonObject param) {
        JsonObject latest = db.seed.getAsJsonObject("latestVersion");
        if (latest.get("version").getAsString().equals(text(param, "appVersion"))) {
            return reply("0", "当前版本为最新版本", null);
        }
        return reply("1", "发现新版本", array(latest.deepCopy()));
    }

    /** GET of the new version's file: Content-Length, and "Range: bytes=N-" for a resumed download. */
    static void download(HttpExchange exchange) throws IOException {
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) {
            from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            if (from >= APK.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + APK.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
        }
        BackendServer.send(exchange, partial ? 206 : 200, "application/vnd.android.package-archive",
                Arrays.copyOfRange(APK, from, APK.length));
    }
}
