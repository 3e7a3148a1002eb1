/*
 * Part of the backend replacement (not the real backend): the service centres' details and the
 * search over them (the nearest centres are ShopApi.serviceCenterList). Centres come from the seed
 * ("centres"); a search matches the query in a centre's name or address, in seed order, 20 a page
 * unless asked otherwise.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.fail;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.Db.text;

final class CentreApi {
    private static final int PAGE_SIZE = 20;
    /** Keys of a centre's details as the app reads them (model/response/ServiceCenterDetailItem). */
    private static final String[] DETAIL_KEYS = {"centerId", "centerName", "centerScore", "centerAddress",
            "centerIntroduction", "centerContact", "centerTelephone", "centerLongitude", "centerLatitude", "bigImg"};

    private CentreApi() {
    }

    static void register() {
        BackendServer.on("/site/serviceCenterDetail.do", CentreApi::serviceCenterDetail);
        BackendServer.on("/site/serviceCenterSearch.do", CentreApi::serviceCenterSearch);
    }

    private static JsonObject serviceCenterDetail(JsonObject param) {
        JsonObject centre = ShopApi.seedEntry("centres", "centerId", text(param, "centerId"));
        if (centre == null) {
            return fail("线下服务中心不存在");
        }
        JsonObject detail = new JsonObject();
        for (String key : DETAIL_KEYS) {
            detail.add(key, centre.get(key).deepCopy());
        }
        return ok(array(detail));
    }

    /** Centres whose name or address holds the query, as rows of the centre list, in pages from 0. */
    private static JsonObject serviceCenterSearch(JsonObject param) {
        String query = text(param, "query").trim();
        JsonArray rows = new JsonArray();
        for (JsonElement element : db.seedList("centres")) {
            JsonObject centre = element.getAsJsonObject();
            if (text(centre, "centerName").contains(query) || text(centre, "centerAddress").contains(query)) {
                rows.add(row(centre));
            }
        }
        return ok(array(SiteApi.page(rows, param, PAGE_SIZE)));
    }

    /** A centre as a row of the centre lists (model/response/ServiceCenterItrm). */
    static JsonObject row(JsonObject centre) {
        JsonObject row = new JsonObject();
        row.add("centerId", centre.get("centerId"));
        row.add("centerName", centre.get("centerName"));
        row.add("centerAddress", centre.get("centerAddress"));
        row.add("contact", centre.get("centerContact"));
        row.add("phone", centre.get("centerTelephone"));
        row.add("latitude", centre.get("centerLatitude"));
        row.add("longitude", centre.get("centerLongitude"));
        return row;
    }
}
