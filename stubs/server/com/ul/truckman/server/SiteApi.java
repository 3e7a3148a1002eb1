/*
 * Part of the backend replacement (not the real backend): what the start needs — ads of the home
 * page and the store, the goods grid, the version check with its download and the device report;
 * and the web pages the app opens (about, agreement, kami rules, a centre's map page, a product's
 * details), plain HTML from the seed and the replacement's own rules.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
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
        BackendServer.onPage("/site/about.do", (query, body) -> html("关于卡车联盟",
                "卡车联盟为卡车司机和运输企业提供商城购物、线下服务中心取货、乐信通话和卡米积分服务。"));
        BackendServer.onPage("/site/agreement.do", (query, body) -> html("卡车联盟服务协议",
                "注册即表示您同意按本协议使用卡车联盟的服务。", "请妥善保管您的账号和密码，账号下的操作由您本人负责。",
                "订单在线支付后，请凭取货码到所选的线下服务中心取货。"));
        BackendServer.onPage("/site/aboutKami.do", (query, body) -> kamiRules());
        BackendServer.onPage("/site/baiduMap.do", SiteApi::centreMap);
        BackendServer.onPage("/site/goodsContent.do", SiteApi::goodsContent);
    }

    /** A plain page: the title as its heading, then one paragraph a line. */
    private static String html(String title, String... lines) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        for (String line : lines) {
            page.append("<p>").append(line).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    /** What each kami offer credits (once an account) and how much of an order kami may pay (OrderApi.place). */
    private static String kamiRules() {
        List<String> lines = new ArrayList<>();
        for (JsonElement element : db.seedList("offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (text(offer, "type").equals("2")) {
                lines.add(text(offer, "title") + "：" + text(offer, "conditionDescription") + "，奖励" + text(offer, "kami")
                        + "卡米，每个账号一次。");
            }
        }
        lines.add("下单时1卡米抵" + ShopApi.KAMI_FEN + "分，最多抵订单金额的一半；取消未支付的订单，卡米退回。");
        return html("卡米规则", lines.toArray(new String[0]));
    }

    /** The centre of ?centerId= named, with its address and coordinates (no map drawing). */
    private static String centreMap(String query, String body) {
        String centerId = BackendServer.formField(query, "centerId");
        JsonObject centre = ShopApi.seedEntry("centres", "centerId", centerId);
        if (centre == null) {
            return html("线下服务中心不存在", "没有编号为" + centerId + "的线下服务中心。");
        }
        return html(text(centre, "centerName"), "地址：" + text(centre, "centerAddress"),
                "坐标：北纬" + text(centre, "centerLatitude") + "，东经" + text(centre, "centerLongitude"));
    }

    /** The product of ?goodsId=: name, price and introduction. */
    private static String goodsContent(String query, String body) {
        String goodsId = BackendServer.formField(query, "goodsId");
        JsonObject good = ShopApi.good(goodsId);
        if (good == null) {
            return html("商品不存在", "没有编号为" + goodsId + "的商品。");
        }
        long fen = Long.parseLong(text(good, "discountPrice"));
        return html(text(good, "goodName"), String.format(Locale.US, "价格：￥%d.%02d", fen / 100, fen % 100),
                text(good, "goodsIntroduction"));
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

    /**
     * The page of rows the request asks for ("page" from 0, default 0; "pageSize", default
     * pageSize). Used by every list endpoint.
     */
    static JsonObject page(JsonArray rows, JsonObject param, int pageSize) {
        int page = 0;
        int size = pageSize;
        try {
            page = Math.max(0, Integer.parseInt(text(param, "page").trim()));
        } catch (NumberFormatException ignored) {
            // no page asked: the first
        }
        try {
            size = Integer.parseInt(text(param, "pageSize").trim());
        } catch (NumberFormatException ignored) {
            // no page size asked: the list's own
        }
        return page(rows, page, size > 0 ? size : pageSize);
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
