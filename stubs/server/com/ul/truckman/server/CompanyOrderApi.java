/*
 * Part of the backend replacement (not the real backend): the enterprise order screens' side of the
 * order store (OrderApi.orders) — company order lists, detail, cancel, delete and refund, and the
 * authorisation of a paid order's goods to the company's users (GroupApi): each authorisation is a
 * sub-order of kind "auth" for the user at a service centre (see OrderApi's header), which the user
 * confirms when the centre hands the goods over.
 *
 * Company order states: 0 待付款, 5 已取消, 10 待授权, 15 已授权, 20 申请退单 (25 退款中 and 30 已退款
 * follow on the payment side). Sub-order states: 0 待取货, 5 已取货, 10 已取消授权, 200 已删除.
 * Authorising n units (the account's password needed, n at most unAuthNumber) moves them from
 * unAuthNumber to the pending counts (noGetOrderNum, noGetGoodsNum); the order is 已授权 once
 * unAuthNumber is 0. Cancelling a pending authorisation gives its units back (已授权 → 待授权); a
 * pickup moves them to getOrderNum/getGoodsNum. A refund takes back what is not picked up (the
 * unauthorised units and those of pending sub-orders), paid money and kami in proportion; from
 * 申请退单 on, the pending sub-orders (which the 申请退单 screen lists) can be neither picked up nor
 * cancelled: settling the refund is the payment side's.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ul.truckman.server.BackendServer.Refusal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.onSignedIn;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

public final class CompanyOrderApi {
    static final String AUTH = "auth";

    /** Keys of a company order the detail screen reads (OrderEntDetail), "kami" aside. */
    private static final String[] DETAIL_KEYS = {"orderId", "orderState", "createTime", "img", "goodsName",
            "discountPrice", "unitPrice", "total", "number", "kamiPrice", "actuallyPrice", "payTime", "cancelTime",
            "unAuthNumber", "noGetOrderNum", "noGetGoodsNum", "getOrderNum", "getGoodsNum", "backApplyTime",
            "backConfirmTime", "refundTime", "refundGoodsNum", "actuallyRefundPrice"};
    /** Keys of a sub-order the detail screens read as they are (OrderAuthorDetail). */
    private static final String[] AUTH_DETAIL_KEYS = {"orderId", "orderState", "companyOrderId", "createTime", "img",
            "goodsName", "discountPrice", "unitPrice", "total", "number", "passWord", "finishTime", "cancelTime",
            "deleteTime", "centerId", "centerName", "centerAddress", "centerContact", "centerLatitude", "centerLongitude"};

    /** Sub-order ids: a range of their own, beside OrderApi's. */
    private static final long FIRST_ID = 90000001L;
    private static long nextId = FIRST_ID;
    private static final SecureRandom random = new SecureRandom();

    private CompanyOrderApi() {
    }

    static void register() {
        company("/site/companyOrderList.do", CompanyOrderApi::companyOrderList);
        company("/site/companyAuthOrderList.do", CompanyOrderApi::companyAuthOrderList);
        company("/site/companyOrderDetail.do", CompanyOrderApi::companyOrderDetail);
        company("/site/companyOrderCancel.do", CompanyOrderApi::companyOrderCancel);
        company("/site/companyOrderDelete.do", CompanyOrderApi::companyOrderDelete);
        company("/site/companyOrderRefundDetail.do", CompanyOrderApi::companyOrderRefundDetail);
        company("/site/companyOrderRefund.do", CompanyOrderApi::companyOrderRefund);
        company("/site/placeCompanyAuthOrder.do", CompanyOrderApi::placeCompanyAuthOrder);
        company("/site/companyOrderAuthRecordList.do", CompanyOrderApi::companyOrderAuthRecordList);
        company("/site/companyAuthOrderDetail.do", CompanyOrderApi::companyAuthOrderDetail);
        company("/site/companyAuthOrderCannel.do", CompanyOrderApi::companyAuthOrderCannel);
        onSignedIn("/site/personalAuthOrderDetail.do", CompanyOrderApi::personalAuthOrderDetail);
        onSignedIn("/site/authOrderDelete.do", CompanyOrderApi::authOrderDelete);
        onSignedIn("/site/personalAuthOrderTradingConfirm.do", CompanyOrderApi::personalAuthOrderTradingConfirm);
        onSignedIn("/site/personalAuthOrderTradingCancel.do", CompanyOrderApi::personalAuthOrderTradingCancel);
        BackendServer.onReset(() -> nextId = FIRST_ID);
    }

    private static void company(String path, BackendServer.SignedIn endpoint) {
        onSignedIn(path, (user, param) -> {
            if (!text(user, "identity").equals("1")) {
                throw new Refusal("仅企业账号可以查看企业订单");
            }
            return endpoint.handle(user, param);
        });
    }

    /** TEST API: the service centre's side of a pickup — the pending sub-order waits for its user's confirmation. */
    public static void markPickupPending(String authOrderId) {
        synchronized (BackendServer.class) {
            JsonObject auth = OrderApi.orders.get(authOrderId);
            if (auth == null || !text(auth, "kind").equals(AUTH) || !text(auth, "orderState").equals("0")) {
                throw new IllegalStateException("no authorised order waiting for pickup " + authOrderId);
            }
            auth.addProperty("pickupPending", "1");
            MessageApi.addNotice(text(auth, "phone"), "5", "取货确认", "服务中心请您确认授权订单" + authOrderId + "的取货", authOrderId);
        }
    }

    // ---- company orders ----

    /** The company's own order, or a refusal. */
    private static JsonObject companyOrder(JsonObject company, String orderId) {
        JsonObject order = OrderApi.orders.get(orderId);
        if (order == null || !text(order, "kind").equals(OrderApi.COMPANY) || !text(order, "phone").equals(text(company, "phone"))) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    private static int number(JsonObject order, String key) {
        String value = text(order, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static void add(JsonObject order, String key, int delta) {
        order.addProperty(key, String.valueOf(number(order, key) + delta));
    }

    /** The company's orders newest first; filter "0" = 待授权 (10), "5" = 已授权 (15), as the 我的 screen's links mean. */
    private static JsonObject companyOrderList(JsonObject company, JsonObject param) {
        String filter = text(param, "orderState");
        String state = filter.equals("0") ? "10" : filter.equals("5") ? "15" : filter;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : OrderApi.orders.values()) {
            if (text(order, "kind").equals(OrderApi.COMPANY) && text(order, "phone").equals(text(company, "phone"))
                    && (state.isEmpty() || text(order, "orderState").equals(state))) {
                rows.add(0, order);
            }
        }
        return page(rows, OrderApi.ROW_KEYS, param);
    }

    /** The sub-orders the company issued, newest first; filter = their state. */
    private static JsonObject companyAuthOrderList(JsonObject company, JsonObject param) {
        String state = text(param, "orderState");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject auth : OrderApi.orders.values()) {
            if (text(auth, "kind").equals(AUTH) && text(auth, "companyPhone").equals(text(company, "phone"))
                    && (state.isEmpty() || text(auth, "orderState").equals(state))) {
                rows.add(0, auth);
            }
        }
        return page(rows, OrderApi.ROW_KEYS, param);
    }

    /** [{page, count, pageSize, list}] of the rows' keys; page from 0, 20 a page unless asked. */
    private static JsonObject page(List<JsonObject> rows, String[] keys, JsonObject param) {
        JsonArray list = new JsonArray();
        for (JsonObject order : rows) {
            list.add(OrderApi.pick(order, keys));
        }
        return ok(array(SiteApi.page(list, param, 20)));
    }

    /** The detail; "kami" is the kami a refund gives back. */
    private static JsonObject companyOrderDetail(JsonObject company, JsonObject param) {
        JsonObject order = companyOrder(company, text(param, "orderId"));
        JsonObject detail = OrderApi.pick(order, DETAIL_KEYS);
        detail.addProperty("kami", text(order, "refundKami").isEmpty() ? "0" : text(order, "refundKami"));
        return ok(array(detail));
    }

    /** An unpaid order is cancelled; its stock and kami come back. */
    private static JsonObject companyOrderCancel(JsonObject company, JsonObject param) {
        JsonObject order = companyOrder(company, text(param, "orderId"));
        if (!text(order, "orderState").equals("0")) {
            throw new Refusal("该订单不能取消");
        }
        order.addProperty("orderState", "5");
        order.addProperty("cancelTime", OrderApi.now());
        JsonObject good = ShopApi.good(text(order, "goodsId"));
        if (good != null) {
            add(good, "stockNum", number(order, "number"));
        }
        KamiApi.change(company, number(order, "kami"), "订单" + text(order, "orderId") + "取消，退还卡米");
        return reply("1", "订单已取消", null);
    }

    /** A cancelled, refunded, or fully authorised order with nothing waiting for pickup goes, with its sub-orders. */
    private static JsonObject companyOrderDelete(JsonObject company, JsonObject param) {
        JsonObject order = companyOrder(company, text(param, "orderId"));
        String state = text(order, "orderState");
        if (!state.equals("5") && !state.equals("15") && !state.equals("30")) {
            throw new Refusal("该订单不能删除");
        }
        if (number(order, "noGetOrderNum") > 0) {
            throw new Refusal("不可以删除该订单，存在待取货的授权订单");
        }
        for (Iterator<JsonObject> it = OrderApi.orders.values().iterator(); it.hasNext(); ) {
            JsonObject other = it.next();
            if (other == order || text(other, "kind").equals(AUTH) && text(other, "companyOrderId").equals(text(order, "orderId"))) {
                it.remove();
            }
        }
        return reply("1", "订单已删除", null);
    }

    /** What a refund of a paid order (待授权 or 已授权) would give back. */
    private static JsonObject refundOf(JsonObject order) {
        String state = text(order, "orderState");
        if (!state.equals("10") && !state.equals("15")) {
            throw new Refusal("该订单不能申请退单");
        }
        int number = number(order, "number");
        int goods = number(order, "unAuthNumber") + number(order, "noGetGoodsNum");
        JsonObject refund = new JsonObject();
        refund.addProperty("unitPrice", text(order, "discountPrice"));
        refund.addProperty("unAuthNumber", text(order, "unAuthNumber"));
        refund.addProperty("noGetGoodsNum", text(order, "noGetGoodsNum"));
        refund.addProperty("refundGoodsNum", String.valueOf(goods));
        refund.addProperty("actuallyPrice", String.valueOf(Long.parseLong(text(order, "actuallyPrice")) * goods / number));
        refund.addProperty("kami", String.valueOf((long) number(order, "kami") * goods / number));
        return refund;
    }

    private static JsonObject companyOrderRefundDetail(JsonObject company, JsonObject param) {
        return ok(array(refundOf(companyOrder(company, text(param, "orderId")))));
    }

    /** 申请退单 of what is not picked up. */
    private static JsonObject companyOrderRefund(JsonObject company, JsonObject param) {
        JsonObject order = companyOrder(company, text(param, "orderId"));
        JsonObject refund = refundOf(order);
        if (text(refund, "refundGoodsNum").equals("0")) {
            throw new Refusal("该订单的商品已全部取货，不能退单");
        }
        order.addProperty("orderState", "20");
        order.addProperty("backApplyTime", OrderApi.now());
        order.addProperty("refundReason", text(param, "refundReason"));
        order.addProperty("refundGoodsNum", text(refund, "refundGoodsNum"));
        order.addProperty("actuallyRefundPrice", text(refund, "actuallyPrice"));
        order.addProperty("refundKami", text(refund, "kami"));
        return reply("1", "退单申请已提交", null);
    }

    /** The company order of a sub-order, which must still be 待授权 or 已授权. */
    private static JsonObject unrefunded(JsonObject auth, String refusal) {
        JsonObject order = OrderApi.orders.get(text(auth, "companyOrderId"));
        if (!text(order, "orderState").equals("10") && !text(order, "orderState").equals("15")) {
            throw new Refusal(refusal);
        }
        return order;
    }

    // ---- authorisations ----

    private static List<JsonObject> subOrders(JsonObject order) {
        List<JsonObject> subOrders = new ArrayList<>();
        for (JsonObject auth : OrderApi.orders.values()) {
            if (text(auth, "kind").equals(AUTH) && text(auth, "companyOrderId").equals(text(order, "orderId"))) {
                subOrders.add(auth);
            }
        }
        return subOrders;
    }

    /**
     * Authorises `number` units of a 待授权 order to one of the company's users, picked up at a
     * centre; the account's password confirms it. data: [{orderId}] of the sub-order.
     */
    private static JsonObject placeCompanyAuthOrder(JsonObject company, JsonObject param) {
        JsonObject order = companyOrder(company, text(param, "orderId"));
        if (!text(order, "orderState").equals("10")) {
            throw new Refusal("该订单不能授权");
        }
        JsonObject user = GroupApi.member(text(company, "phone"), text(param, "userId"));
        if (user == null) {
            throw new Refusal("该用户不是您的用户");
        }
        JsonObject centre = ShopApi.seedEntry("centres", "centerId", text(param, "centerId"));
        if (centre == null) {
            throw new Refusal("线下服务中心不存在");
        }
        int number = ShopApi.quantity(text(param, "number"));
        if (number == 0) {
            throw new Refusal("授权数量不正确");
        }
        if (number > number(order, "unAuthNumber")) {
            throw new Refusal("可授权数量不足，剩余" + text(order, "unAuthNumber") + "件");
        }
        if (!text(param, "password").equals(text(company, "password"))) {
            throw new Refusal("密码错误");
        }

        String orderId = String.valueOf(nextId++);
        JsonObject auth = new JsonObject();
        auth.addProperty("orderId", orderId);
        auth.addProperty("kind", AUTH);
        auth.addProperty("phone", text(user, "phone"));
        auth.addProperty("userId", GroupApi.userId(user));
        auth.addProperty("userName", text(user, "name"));
        auth.addProperty("truckNumber", text(user, "truckNumber"));
        auth.addProperty("companyPhone", text(company, "phone"));
        auth.addProperty("companyOrderId", text(order, "orderId"));
        auth.addProperty("orderState", "0");
        auth.addProperty("createTime", OrderApi.now());
        for (String key : new String[]{"goodsId", "goodsName", "img", "unitPrice", "discountPrice"}) {
            auth.addProperty(key, text(order, key));
        }
        auth.addProperty("number", String.valueOf(number));
        auth.addProperty("total", String.valueOf(Long.parseLong(text(order, "discountPrice")) * number));
        auth.addProperty("passWord", String.format(Locale.US, "%06d", random.nextInt(1000000)));
        auth.addProperty("pickupPending", "");
        auth.add("centerId", centre.get("centerId"));
        auth.add("centerName", centre.get("centerName"));
        auth.add("centerDistrict", centre.get("centerDistrict"));
        auth.add("centerAddress", centre.get("centerAddress"));
        auth.add("centerContact", centre.get("centerContact"));
        auth.add("telephone", centre.get("centerTelephone"));
        auth.add("centerLatitude", centre.get("centerLatitude"));
        auth.add("centerLongitude", centre.get("centerLongitude"));
        for (String key : new String[]{"finishTime", "cancelTime", "deleteTime"}) {
            auth.addProperty(key, "");
        }
        OrderApi.orders.put(orderId, auth);
        MessageApi.addNotice(text(user, "phone"), "4", "授权通知", text(company, "comName") + "授权您" + number + "件" + text(order, "goodsName"), orderId);

        add(order, "unAuthNumber", -number);
        add(order, "noGetOrderNum", 1);
        add(order, "noGetGoodsNum", number);
        if (number(order, "unAuthNumber") == 0) {
            order.addProperty("orderState", "15");
        }
        JsonObject row = new JsonObject();
        row.addProperty("orderId", orderId);
        return reply("1", "授权成功", array(row));
    }

    /** [{data: [{orderId, orderState, createTime, name, number, phone, truckNumber}]}], newest first; filter "0" = pending. */
    private static JsonObject companyOrderAuthRecordList(JsonObject company, JsonObject param) {
        JsonObject order = companyOrder(company, text(param, "orderId"));
        String state = text(param, "orderState");
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject auth : subOrders(order)) {
            if (state.isEmpty() || text(auth, "orderState").equals(state)) {
                JsonObject record = OrderApi.pick(auth, new String[]{"orderId", "orderState", "createTime", "number", "phone", "truckNumber"});
                record.addProperty("name", text(auth, "userName"));
                records.add(0, record);
            }
        }
        JsonObject page = SiteApi.page(array(records.toArray(new JsonObject[0])), param, 20);
        page.add("data", page.remove("list"));
        return ok(array(page));
    }

    /** A sub-order as its detail screen shows it; `other` is the other party: {name, phone, otherInfo}. */
    private static JsonObject authDetail(JsonObject auth, String name, String phone, String otherInfo) {
        JsonObject detail = OrderApi.pick(auth, AUTH_DETAIL_KEYS);
        detail.addProperty("centerPhoneNumber", text(auth, "telephone"));
        detail.addProperty("name", name);
        detail.addProperty("phone", phone);
        detail.addProperty("otherInfo", otherInfo);
        return ok(array(detail));
    }

    private static JsonObject authOrder(String orderId) {
        JsonObject auth = OrderApi.orders.get(orderId);
        if (auth == null || !text(auth, "kind").equals(AUTH)) {
            throw new Refusal("订单不存在");
        }
        return auth;
    }

    /** The company's sub-order, or a refusal. */
    private static JsonObject issued(JsonObject company, String orderId) {
        JsonObject auth = authOrder(orderId);
        if (!text(auth, "companyPhone").equals(text(company, "phone"))) {
            throw new Refusal("订单不存在");
        }
        return auth;
    }

    /** The user's sub-order, or a refusal. */
    private static JsonObject received(JsonObject user, String orderId) {
        JsonObject auth = authOrder(orderId);
        if (!text(auth, "phone").equals(text(user, "phone"))) {
            throw new Refusal("订单不存在");
        }
        return auth;
    }

    /** The company sees the user: name, phone, plate. */
    private static JsonObject companyAuthOrderDetail(JsonObject company, JsonObject param) {
        JsonObject auth = issued(company, text(param, "orderId"));
        return authDetail(auth, text(auth, "userName"), text(auth, "phone"), text(auth, "truckNumber"));
    }

    /** The user sees the company: its contact, phone and name (keys contactName, comName of the account). */
    private static JsonObject personalAuthOrderDetail(JsonObject user, JsonObject param) {
        JsonObject auth = received(user, text(param, "orderId"));
        JsonObject company = db.users.get(text(auth, "companyPhone"));
        return authDetail(auth, text(company, "contactName"), text(auth, "companyPhone"), text(company, "comName"));
    }

    /** A pending authorisation is cancelled by its company; its units go back to the order (已授权 → 待授权). */
    private static JsonObject companyAuthOrderCannel(JsonObject company, JsonObject param) {
        JsonObject auth = issued(company, text(param, "orderId"));
        if (!text(auth, "orderState").equals("0")) {
            throw new Refusal("该授权不能取消");
        }
        JsonObject order = unrefunded(auth, "企业订单已申请退单，不能取消授权");
        int number = number(auth, "number");
        auth.addProperty("orderState", "10");
        auth.addProperty("cancelTime", OrderApi.now());
        auth.addProperty("pickupPending", "");
        add(order, "unAuthNumber", number);
        add(order, "noGetOrderNum", -1);
        add(order, "noGetGoodsNum", -number);
        order.addProperty("orderState", "10");
        return reply("1", "已取消授权", null);
    }

    /** A picked-up or cancelled sub-order is marked deleted, by its company or its user. */
    private static JsonObject authOrderDelete(JsonObject user, JsonObject param) {
        JsonObject auth = authOrder(text(param, "orderId"));
        String phone = text(user, "phone");
        if (!text(auth, "companyPhone").equals(phone) && !text(auth, "phone").equals(phone)) {
            throw new Refusal("订单不存在");
        }
        if (!text(auth, "orderState").equals("5") && !text(auth, "orderState").equals("10")) {
            throw new Refusal("该订单不能删除");
        }
        auth.addProperty("orderState", "200");
        auth.addProperty("deleteTime", OrderApi.now());
        return reply("1", "订单已删除", null);
    }

    /** The pending sub-order the centre asked the user to confirm, or a refusal. */
    private static JsonObject pickup(JsonObject user, JsonObject param) {
        JsonObject auth = received(user, text(param, "orderId"));
        if (!text(auth, "orderState").equals("0")) {
            throw new Refusal("该订单不是待取货订单");
        }
        if (!text(auth, "pickupPending").equals("1")) {
            throw new Refusal("线下服务中心尚未发起取货");
        }
        return auth;
    }

    /** The user confirms the pickup: the sub-order is closed and counted as picked up on its order. */
    private static JsonObject personalAuthOrderTradingConfirm(JsonObject user, JsonObject param) {
        JsonObject auth = pickup(user, param);
        JsonObject order = unrefunded(auth, "该订单已申请退单，不能取货");
        int number = number(auth, "number");
        auth.addProperty("pickupPending", "");
        auth.addProperty("orderState", "5");
        auth.addProperty("finishTime", OrderApi.now());
        add(order, "noGetOrderNum", -1);
        add(order, "noGetGoodsNum", -number);
        add(order, "getOrderNum", 1);
        add(order, "getGoodsNum", number);
        return reply("1", "取货成功", null);
    }

    /** The user turns the centre's pickup down; the sub-order stays pending. */
    private static JsonObject personalAuthOrderTradingCancel(JsonObject user, JsonObject param) {
        pickup(user, param).addProperty("pickupPending", "");
        return reply("1", "已撤销取货", null);
    }
}
