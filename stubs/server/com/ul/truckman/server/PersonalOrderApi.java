/*
 * Part of the backend replacement (not the real backend): the personal order screens' side of the
 * order store (OrderApi.orders) — the user's order lists (his own orders, and the goods a company
 * authorised to him), the order detail, cancel, delete, the refund application and the pickup a
 * service centre asks the user to confirm.
 *
 * Personal order states: 0 待付款, 5 待取货, 10 已取货, 15 已取消, 20 申请退单, 25 退款中, 30 已退款,
 * 35/40 已当面取货. Cancel only while unpaid (the stock and the kami points go back); a refund
 * application only while paid and not picked up; delete only in the states whose detail screen
 * offers it (10, 15, 30, 35, 40) — the order then leaves the store. A pickup: the centre's side
 * (BackendServer.markPickupPending) sets pickupPending; the user then confirms it (→ 10) or
 * cancels it (the order keeps waiting, 5).
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ul.truckman.server.BackendServer.Refusal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.onSignedIn;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

final class PersonalOrderApi {
    /** List rows per page when the request names none. */
    private static final int PAGE_SIZE = 20;

    /** Keys of the detail (OrderDetail). */
    private static final String[] DETAIL_KEYS = {"orderId", "orderState", "createTime", "img", "goodsName",
            "discountPrice", "unitPrice", "total", "number", "kamiPrice", "actuallyPrice", "passWord", "payTime",
            "finishTime", "cancelTime", "backApplyTime", "backConfirmTime", "refundTime", "centerId", "centerName",
            "centerDistrict", "centerAddress", "centerContact", "telephone", "centerLatitude", "centerLongitude"};
    /** States whose detail screen offers 删除订单. */
    private static final List<String> DELETABLE = Arrays.asList("10", "15", "30", "35", "40");
    /** States of an order already picked up. */
    private static final List<String> PICKED_UP = Arrays.asList("10", "35", "40");

    private PersonalOrderApi() {
    }

    static void register() {
        onSignedIn("/site/personalOrderList.do", (user, param) -> list(user, param, OrderApi.PERSONAL));
        onSignedIn("/site/personalAuthOrderList.do", (user, param) -> list(user, param, CompanyOrderApi.AUTH));
        onSignedIn("/site/personalOrderDetail.do", (user, param) -> ok(array(OrderApi.pick(order(user, param), DETAIL_KEYS))));
        onSignedIn("/site/personalOrderCancel.do", PersonalOrderApi::cancel);
        onSignedIn("/site/personalOrderDelete.do", PersonalOrderApi::delete);
        onSignedIn("/site/personalOrderRefund.do", PersonalOrderApi::refund);
        onSignedIn("/site/pushInformationVerify.do", PersonalOrderApi::pushInformationVerify);
        onSignedIn("/site/personalOrderTradingConfirm.do", PersonalOrderApi::tradingConfirm);
        onSignedIn("/site/personalOrderTradingCancel.do", PersonalOrderApi::tradingCancel);
    }

    /**
     * The user's orders of one kind, newest first, filtered by orderState ("" = all), as one page
     * {page, count, pageSize, list}; page from 0, PAGE_SIZE a page unless asked.
     */
    private static JsonObject list(JsonObject user, JsonObject param, String kind) {
        String state = text(param, "orderState");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : OrderApi.orders.values()) {
            if (text(order, "kind").equals(kind) && text(order, "phone").equals(text(user, "phone"))
                    && (state.isEmpty() || text(order, "orderState").equals(state))) {
                mine.add(order);
            }
        }
        Collections.reverse(mine);
        JsonArray rows = new JsonArray();
        for (JsonObject order : mine) {
            rows.add(OrderApi.pick(order, OrderApi.ROW_KEYS));
        }
        return ok(array(SiteApi.page(rows, param, PAGE_SIZE)));
    }

    /** The user's own personal order named by orderId. */
    private static JsonObject order(JsonObject user, JsonObject param) {
        JsonObject order = OrderApi.orders.get(text(param, "orderId"));
        if (order == null || !text(order, "kind").equals(OrderApi.PERSONAL)
                || !text(order, "phone").equals(text(user, "phone"))) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    /** Unpaid only: the order is cancelled, its stock and kami points go back. */
    private static JsonObject cancel(JsonObject user, JsonObject param) {
        JsonObject order = order(user, param);
        if (!text(order, "orderState").equals("0")) {
            throw new Refusal(text(order, "orderState").equals("15") ? "订单已取消" : "订单已支付，不能取消");
        }
        JsonObject good = ShopApi.good(text(order, "goodsId"));
        if (good != null) {
            good.addProperty("stockNum", String.valueOf(Integer.parseInt(text(good, "stockNum"))
                    + Integer.parseInt(text(order, "number"))));
        }
        KamiApi.change(user, Integer.parseInt(text(order, "kami")), "订单" + text(order, "orderId") + "取消，退还卡米");
        order.addProperty("orderState", "15");
        order.addProperty("cancelTime", OrderApi.now());
        return reply("1", "订单已取消", null);
    }

    /** Only where the detail screen offers it: the order leaves the store. */
    private static JsonObject delete(JsonObject user, JsonObject param) {
        JsonObject order = order(user, param);
        if (!DELETABLE.contains(text(order, "orderState"))) {
            throw new Refusal("该订单当前不能删除");
        }
        OrderApi.orders.remove(text(order, "orderId"));
        return reply("1", "订单已删除", null);
    }

    /** Paid and not picked up, with a reason: 申请退单; a pickup the centre asked for lapses. */
    private static JsonObject refund(JsonObject user, JsonObject param) {
        JsonObject order = order(user, param);
        String state = text(order, "orderState");
        if (state.equals("0")) {
            throw new Refusal("订单未支付，不能退单");
        }
        if (!state.equals("5")) {
            throw new Refusal(state.equals("20") || state.equals("25") || state.equals("30")
                    ? "该订单已申请退单" : "该订单不能退单");
        }
        if (text(param, "refundReason").trim().isEmpty()) {
            throw new Refusal("请选择退单原因");
        }
        order.addProperty("orderState", "20");
        order.addProperty("refundReason", text(param, "refundReason").trim());
        order.addProperty("backApplyTime", OrderApi.now());
        order.addProperty("pickupPending", "");
        return reply("1", "退单申请已提交", null);
    }

    /**
     * Whether the pickup a push announced can be confirmed: "1" while the centre waits for it, "2"
     * once the order is picked up (handled), "-1" otherwise (cancelled, lapsed, no such order).
     */
    private static JsonObject pushInformationVerify(JsonObject user, JsonObject param) {
        JsonObject order;
        try {
            order = order(user, param);
        } catch (Refusal refusal) {
            order = null;
        }
        if (order != null && pending(order)) {
            return reply("1", "请确认取货", null);
        }
        if (order != null && PICKED_UP.contains(text(order, "orderState"))) {
            return reply("2", "该订单的取货请求已处理，无需再次确认。", null);
        }
        return reply("-1", "该取货请求已失效，如有疑问请联系线下服务中心。", null);
    }

    private static boolean pending(JsonObject order) {
        return text(order, "orderState").equals("5") && text(order, "pickupPending").equals("1");
    }

    /** The pickup the centre asked for is confirmed: 已取货. */
    private static JsonObject tradingConfirm(JsonObject user, JsonObject param) {
        JsonObject order = order(user, param);
        if (!pending(order)) {
            throw new Refusal(PICKED_UP.contains(text(order, "orderState")) ? "该订单已取货" : "没有待确认的取货请求");
        }
        order.addProperty("orderState", "10");
        order.addProperty("finishTime", OrderApi.now());
        order.addProperty("pickupPending", "");
        return reply("1", "取货完成", array(OrderApi.pick(order, DETAIL_KEYS)));
    }

    /** The pickup the centre asked for is turned down: the order keeps waiting for pickup. */
    private static JsonObject tradingCancel(JsonObject user, JsonObject param) {
        JsonObject order = order(user, param);
        if (!pending(order)) {
            throw new Refusal("没有待确认的取货请求");
        }
        order.addProperty("pickupPending", "");
        return reply("1", "已撤销取货", array(OrderApi.pick(order, DETAIL_KEYS)));
    }
}
