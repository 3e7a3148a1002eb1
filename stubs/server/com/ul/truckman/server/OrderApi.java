/*
 * Part of the backend replacement (not the real backend): the order store and the shop's side of
 * it — buy now and cart orders (personal and company), the cart check-out summary, and the pay
 * parameters for WeChat and Alipay. Placing an order takes its stock and kami at once; a new order
 * is unpaid (state "0") and only the payment provider's notice (markPaid) makes it paid: a
 * personal order then waits for pickup ("5") with a pickup code, a company order waits to be
 * authorised to its users ("10"). The other states (see notes/orders.md) belong to the order
 * screens' endpoints.
 *
 * An order is one product line, all fields strings: orderId, payId (what PaymentActivity is given:
 * the orderId, or the id shared by the lines of one cart order), kind ("personal"/"company"),
 * phone, orderState, createTime, goodsId, goodsName, img, unitPrice, discountPrice, number, total,
 * kami (points used), kamiPrice, actuallyPrice (fen), channelType, channelId, the pickup place
 * (centerId — "" for a partner agent —, centerName, centerDistrict, centerAddress, centerContact,
 * telephone, centerLatitude, centerLongitude), passWord (pickup code), pickupPending ("1" while a
 * centre waits for the user to confirm a pickup), payTime, finishTime, cancelTime, backApplyTime,
 * backConfirmTime, refundTime; a company order also unAuthNumber, noGetOrderNum, noGetGoodsNum,
 * getOrderNum, getGoodsNum, refundGoodsNum, actuallyRefundPrice.
 *
 * A company order's goods authorised to one of its users (CompanyOrderApi) are an order of kind
 * "auth" here, with its own orderId (from 90000001), phone = that user's phone (so it is his),
 * companyOrderId = the company order, companyPhone = the company's account, userId, userName and
 * truckNumber of the user, goodsId, goodsName, img, unitPrice, discountPrice, number (units
 * authorised), total, the centre fields as above, passWord, pickupPending, createTime,
 * finishTime, cancelTime, deleteTime; orderState 0 待取货, 5 已取货, 10 已取消授权, 200 已删除.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ul.truckman.server.BackendServer.Refusal;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.expired;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

public final class OrderApi {
    static final String PERSONAL = "personal";
    static final String COMPANY = "company";

    /** The merchant's accounts with the payment providers (placeholders; nothing is charged). */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_MCH_ID = "1900000000";
    private static final String WX_API_KEY = "truckman-wxpay-key";
    private static final String ALIPAY_PARTNER = "2088000000000000";
    private static final String ALIPAY_SELLER = "pay@truckman.example";
    private static final String ALIPAY_KEY = "truckman-alipay-key";

    /** Orders by orderId, oldest first. */
    static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private static final long FIRST_ID = 70000001L;
    private static long nextId = FIRST_ID;
    private static final SecureRandom random = new SecureRandom();

    private OrderApi() {
    }

    static void register() {
        BackendServer.onSignedIn("/site/placePersonalOrder.do", OrderApi::placePersonalOrder);
        BackendServer.onSignedIn("/site/placeCompanyOrder.do", OrderApi::placeCompanyOrder);
        BackendServer.onSignedIn("/site/placePersonalCartOrder.do", (user, param) -> placeCartOrder(user, param, PERSONAL));
        BackendServer.onSignedIn("/site/placeCompanyCartOrder.do", (user, param) -> placeCartOrder(user, param, COMPANY));
        BackendServer.on("/site/cartListConfirm.do", OrderApi::cartListConfirm);
        BackendServer.onSignedIn("/appWxPayController/wxpay.do", OrderApi::wxpay);
        BackendServer.onSignedIn("/site/getPayInFo.do", OrderApi::getPayInFo);
        BackendServer.onReset(() -> {
            orders.clear();
            nextId = FIRST_ID;
        });
    }

    /** TEST API: copies of an account's orders, oldest first. */
    public static List<JsonObject> orders(String phone) {
        synchronized (BackendServer.class) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject order : orders.values()) {
                if (text(order, "phone").equals(phone)) {
                    mine.add(order.deepCopy());
                }
            }
            return mine;
        }
    }

    /** The payment provider's notice: the unpaid orders paid with `id` (an orderId or a cart order's payId) are paid. */
    static void markPaid(String id) {
        boolean paid = false;
        for (JsonObject order : orders.values()) {
            if ((text(order, "orderId").equals(id) || text(order, "payId").equals(id)) && text(order, "orderState").equals("0")) {
                order.addProperty("payTime", now());
                if (text(order, "kind").equals(COMPANY)) {
                    order.addProperty("orderState", "10");
                    order.addProperty("unAuthNumber", text(order, "number"));
                    MessageApi.addNotice(text(order, "phone"), "3", "订单已支付", "订单" + text(order, "orderId") + "已支付，可授权给您的用户", text(order, "orderId"));
                } else {
                    order.addProperty("orderState", "5");
                    order.addProperty("passWord", String.format(Locale.US, "%06d", random.nextInt(1000000)));
                    MessageApi.addNotice(text(order, "phone"), "1", "订单已支付", "订单" + text(order, "orderId") + "已支付，请到服务中心取货", text(order, "orderId"));
                }
                paid = true;
            }
        }
        if (!paid) {
            throw new IllegalStateException("no unpaid order " + id);
        }
    }

    /** The service centre's side of a pickup: a paid personal order now waits for the user's confirmation. */
    static void markPickupPending(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null || !text(order, "kind").equals(PERSONAL) || !text(order, "orderState").equals("5")) {
            throw new IllegalStateException("no personal order waiting for pickup " + orderId);
        }
        order.addProperty("pickupPending", "1");
        MessageApi.addNotice(text(order, "phone"), "2", "取货确认", "服务中心请您确认订单" + orderId + "的取货", orderId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Keys of an order list row (model/response/Order). */
    static final String[] ROW_KEYS = {"orderId", "orderState", "createTime", "goodsName", "img",
            "discountPrice", "unitPrice", "total", "number"};

    /** A row of the order's fields named by keys, each a string ("" when the order has none). */
    static JsonObject pick(JsonObject order, String[] keys) {
        JsonObject row = new JsonObject();
        for (String key : keys) {
            row.addProperty(key, text(order, key));
        }
        return row;
    }

    private static JsonObject placePersonalOrder(JsonObject user, JsonObject param) {
        List<JsonObject> lines = lines(array(line(text(param, "goodsId"), text(param, "number"))));
        JsonObject pickup = pickup(text(param, "centerId"), text(param, "channelId"));
        List<JsonObject> placed = place(user, PERSONAL, lines, null, text(param, "channelType"), text(param, "channelId"),
                pickup, ShopApi.quantity(text(param, "kami")));
        return ok(array(orderIdOf(placed.get(0), "orderId")));
    }

    /** Company orders have no pickup place; their kami field is the money figure in fen. */
    private static JsonObject placeCompanyOrder(JsonObject user, JsonObject param) {
        company(user);
        List<JsonObject> lines = lines(array(line(text(param, "goodsId"), text(param, "number"))));
        List<JsonObject> placed = place(user, COMPANY, lines, null, text(param, "channelType"), "",
                null, ShopApi.quantity(text(param, "kami")) / ShopApi.KAMI_FEN);
        return ok(array(orderIdOf(placed.get(0), "orderId")));
    }

    /**
     * A cart check-out: one order per selected cart line, with the cart's quantity (the confirm
     * screens send 1 a line), all paid together with one payId; the lines leave the cart.
     */
    private static JsonObject placeCartOrder(JsonObject user, JsonObject param, String kind) {
        if (kind.equals(COMPANY)) {
            company(user);
        }
        List<JsonObject> lines = lines(cartLines(user, param));
        JsonObject pickup = kind.equals(COMPANY) ? null : pickup(text(param, "centerId"), text(param, "channelId"));
        int kami = ShopApi.quantity(text(param, "kami"));
        List<JsonObject> placed = place(user, kind, lines, String.valueOf(nextId++), text(param, "channelType"),
                text(param, "channelId"), pickup, kind.equals(COMPANY) ? kami / ShopApi.KAMI_FEN : kami);
        List<JsonObject> cart = ShopApi.cart(text(user, "phone"));
        for (JsonObject line : lines) {
            cart.remove(ShopApi.cartLineOf(text(user, "phone"), text(line, "goodId")));
        }
        return ok(array(orderIdOf(placed.get(0), "payId")));
    }

    /** The check-out summary of the selected cart lines: {total, list}; sent whatever the state, the cart screen reads it always. */
    private static JsonObject cartListConfirm(JsonObject param) {
        JsonObject perOrder = new JsonObject();
        JsonArray list = new JsonArray();
        perOrder.addProperty("total", "0");
        perOrder.add("list", list);
        JsonObject user = db.session(param);
        if (user == null) {
            return reply("100", expired().get("msg").getAsString(), array(perOrder));
        }
        List<JsonObject> lines;
        try {
            lines = lines(cartLines(user, param));
        } catch (Refusal refusal) {
            return reply("0", refusal.getMessage(), array(perOrder));
        }
        long total = 0;
        for (JsonObject line : lines) {
            JsonObject good = ShopApi.good(text(line, "goodId"));
            JsonObject row = new JsonObject();
            for (String key : new String[]{"goodId", "goodName", "smallImg", "discountPrice"}) {
                row.add(key, good.get(key));
            }
            row.addProperty("number", line.get("number").getAsInt());
            list.add(row);
            total += Long.parseLong(text(good, "discountPrice")) * line.get("number").getAsInt();
        }
        perOrder.addProperty("total", String.valueOf(total));
        return ok(array(perOrder));
    }

    private static void company(JsonObject user) {
        if (!text(user, "identity").equals("1")) {
            throw new Refusal("仅企业账号可以下企业订单");
        }
    }

    private static JsonObject line(String goodId, String number) {
        JsonObject line = new JsonObject();
        line.addProperty("goodId", goodId);
        line.addProperty("number", number);
        return line;
    }

    /** The stored cart lines of the products in cartParam, each with the cart's quantity. */
    private static JsonArray cartLines(JsonObject user, JsonObject param) {
        JsonArray lines = new JsonArray();
        JsonElement cartParam = param.get("cartParam");
        if (cartParam != null && cartParam.isJsonArray()) {
            for (JsonElement good : cartParam.getAsJsonArray()) {
                JsonObject line = ShopApi.cartLineOf(text(user, "phone"), text(good.getAsJsonObject(), "goodId"));
                if (line == null) {
                    throw new Refusal("购物车中没有该商品");
                }
                lines.add(line(text(line, "goodId"), text(line, "number")));
            }
        }
        if (lines.size() == 0) {
            throw new Refusal("请选择商品");
        }
        return lines;
    }

    /** Checks each line — a product on sale, a whole quantity of at least 1, within the stock. */
    private static List<JsonObject> lines(JsonArray requested) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement element : requested) {
            JsonObject line = element.getAsJsonObject();
            JsonObject good = ShopApi.good(text(line, "goodId"));
            int number = ShopApi.quantity(text(line, "number"));
            if (good == null) {
                throw new Refusal("商品不存在或已下架");
            }
            if (number == 0) {
                throw new Refusal("购买数量不正确");
            }
            if (number > Integer.parseInt(text(good, "stockNum"))) {
                throw new Refusal(text(good, "goodName") + "库存不足，仅剩" + text(good, "stockNum") + "件");
            }
            line.addProperty("number", number);
            lines.add(line);
        }
        return lines;
    }

    /**
     * Where a personal order is picked up: a service centre (centerId), else a partner agent
     * (channelId = agentId; centerId ""). A type-3 agent sends both: the centre is the place.
     */
    private static JsonObject pickup(String centerId, String agentId) {
        JsonObject agent = ShopApi.seedEntry("agents", "agentId", agentId);
        JsonObject centre = ShopApi.seedEntry("centres", "centerId", centerId);
        if (!agentId.isEmpty() && agent == null) {
            throw new Refusal("合作服务商不存在");
        }
        if (!centerId.isEmpty() && centre == null) {
            throw new Refusal("线下服务中心不存在");
        }
        JsonObject place = new JsonObject();
        if (centre != null) {
            place.add("centerId", centre.get("centerId"));
            place.add("centerName", centre.get("centerName"));
            place.add("centerDistrict", centre.get("centerDistrict"));
            place.add("centerAddress", centre.get("centerAddress"));
            place.add("centerContact", centre.get("centerContact"));
            place.add("telephone", centre.get("centerTelephone"));
            place.add("centerLatitude", centre.get("centerLatitude"));
            place.add("centerLongitude", centre.get("centerLongitude"));
        } else if (agent != null) {
            place.addProperty("centerId", "");
            place.add("centerName", agent.get("agentName"));
            place.add("centerDistrict", agent.get("agentName"));
            place.add("centerAddress", agent.get("address"));
            place.add("centerContact", agent.get("contact"));
            place.add("telephone", agent.get("telephone"));
            place.add("centerLatitude", agent.get("latitude"));
            place.add("centerLongitude", agent.get("longitude"));
        } else {
            throw new Refusal("请选择线下服务中心");
        }
        return place;
    }

    /**
     * Places one order a line: stock falls, the kami points asked for (at most the balance) cover
     * at most half of the whole, shared out over the lines by their totals and taken from the
     * balance, a kami record an order. payId null: each order is paid on its own.
     */
    private static List<JsonObject> place(JsonObject user, String kind, List<JsonObject> lines, String payId,
                                          String channelType, String channelId, JsonObject pickup, int kamiPoints) {
        if (kamiPoints > ShopApi.kami(user)) {
            throw new Refusal("卡米余额不足");
        }
        long total = 0;
        long[] lineTotals = new long[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            JsonObject good = ShopApi.good(text(lines.get(i), "goodId"));
            lineTotals[i] = Long.parseLong(text(good, "discountPrice")) * lines.get(i).get("number").getAsInt();
            total += lineTotals[i];
        }
        long usedPoints = (long) kamiPoints * ShopApi.KAMI_FEN * 2 < total ? kamiPoints : total / 2 / ShopApi.KAMI_FEN;

        List<JsonObject> placed = new ArrayList<>();
        long pointsLeft = usedPoints;
        for (int i = 0; i < lines.size(); i++) {
            JsonObject line = lines.get(i);
            JsonObject good = ShopApi.good(text(line, "goodId"));
            int number = line.get("number").getAsInt();
            long points = i == lines.size() - 1 ? pointsLeft : total == 0 ? 0 : usedPoints * lineTotals[i] / total;
            pointsLeft -= points;
            good.addProperty("stockNum", String.valueOf(Integer.parseInt(text(good, "stockNum")) - number));

            String orderId = String.valueOf(nextId++);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("payId", payId == null ? orderId : payId);
            order.addProperty("kind", kind);
            order.addProperty("phone", text(user, "phone"));
            order.addProperty("orderState", "0");
            order.addProperty("createTime", now());
            order.addProperty("goodsId", text(good, "goodId"));
            order.add("goodsName", good.get("goodName"));
            order.add("img", good.get("smallImg"));
            order.add("unitPrice", good.get("goodPrice"));
            order.add("discountPrice", good.get("discountPrice"));
            order.addProperty("number", String.valueOf(number));
            order.addProperty("total", String.valueOf(lineTotals[i]));
            order.addProperty("kami", String.valueOf(points));
            order.addProperty("kamiPrice", String.valueOf(points * ShopApi.KAMI_FEN));
            order.addProperty("actuallyPrice", String.valueOf(lineTotals[i] - points * ShopApi.KAMI_FEN));
            order.addProperty("channelType", channelType);
            order.addProperty("channelId", channelId);
            for (String key : new String[]{"centerId", "centerName", "centerDistrict", "centerAddress", "centerContact",
                    "telephone", "centerLatitude", "centerLongitude"}) {
                order.addProperty(key, pickup == null ? "" : text(pickup, key));
            }
            for (String key : new String[]{"passWord", "pickupPending", "payTime", "finishTime", "cancelTime",
                    "backApplyTime", "backConfirmTime", "refundTime"}) {
                order.addProperty(key, "");
            }
            if (kind.equals(COMPANY)) {
                for (String key : new String[]{"unAuthNumber", "noGetOrderNum", "noGetGoodsNum", "getOrderNum",
                        "getGoodsNum", "refundGoodsNum", "actuallyRefundPrice"}) {
                    order.addProperty(key, "0");
                }
            }
            orders.put(orderId, order);
            placed.add(order);
            KamiApi.change(user, (int) -points, "订单" + orderId + "抵扣");
        }
        return placed;
    }

    private static JsonObject orderIdOf(JsonObject order, String key) {
        JsonObject row = new JsonObject();
        row.add("orderId", order.get(key));
        return row;
    }

    /**
     * The user's unpaid orders that `orderId` pays for, by the pay code: "0" a personal order,
     * "1" a personal cart order, "5" a company order, "6" a company cart order.
     */
    private static List<JsonObject> toPay(JsonObject user, JsonObject param) {
        String code = text(param, "payType");
        if (!code.equals("0") && !code.equals("1") && !code.equals("5") && !code.equals("6")) {
            throw new Refusal("支付类型不正确");
        }
        String kind = code.equals("5") || code.equals("6") ? COMPANY : PERSONAL;
        String idKey = code.equals("1") || code.equals("6") ? "payId" : "orderId";
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> unpaid = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (text(order, idKey).equals(text(param, "orderId")) && text(order, "phone").equals(text(user, "phone"))
                    && text(order, "kind").equals(kind)) {
                found.add(order);
                if (text(order, "orderState").equals("0")) {
                    unpaid.add(order);
                }
            }
        }
        if (found.isEmpty()) {
            throw new Refusal("订单不存在");
        }
        if (unpaid.isEmpty()) {
            throw new Refusal("该订单已支付或已取消");
        }
        return unpaid;
    }

    private static long amount(List<JsonObject> orders) {
        long fen = 0;
        for (JsonObject order : orders) {
            fen += Long.parseLong(text(order, "actuallyPrice"));
        }
        return fen;
    }

    /** WeChat's app-pay parameters for a prepay order of the amount due; the order stays unpaid. */
    private static JsonObject wxpay(JsonObject user, JsonObject param) {
        List<JsonObject> due = toPay(user, param);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay issues a prepay id from its own unified-order service, but this stub builds
        // one locally from the current time and the first 18 hex digits of an MD5 of orderId,
        // amount and timestamp; no WeChat order stands behind it, so the app receives well-formed
        // pay parameters, nothing is charged, and only a markPaid call moves these orders out of
        // state "0".
        String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + md5(text(param, "orderId") + ":" + amount(due) + ":" + timeStamp).substring(0, 18);
        for (JsonObject order : due) {
            order.addProperty("prepayId", prepayId);
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("appId", WX_APP_ID);
        pay.addProperty("partnerId", WX_MCH_ID);
        pay.addProperty("prepayId", prepayId);
        pay.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        pay.addProperty("timeStamp", timeStamp);
        pay.addProperty("packageValue", "Sign=WXPay");
        pay.addProperty("sign", md5("appid=" + WX_APP_ID + "&noncestr=" + text(pay, "nonceStr") + "&package=Sign=WXPay"
                + "&partnerid=" + WX_MCH_ID + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + WX_API_KEY)
                .toUpperCase(Locale.US));
        return ok(array(pay));
    }

    /** Alipay's signed order string for the amount due; the order stays unpaid. */
    private static JsonObject getPayInFo(JsonObject user, JsonObject param) {
        List<JsonObject> due = toPay(user, param);
        long fen = amount(due);
        String subject = text(due.get(0), "goodsName") + (due.size() > 1 ? "等" + due.size() + "件商品" : "");
        String order = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_SELLER + "\"&out_trade_no=\""
                + text(param, "orderId") + "\"&subject=\"" + subject + "\"&body=\"卡车联盟订单" + text(param, "orderId")
                + "\"&total_fee=\"" + String.format(Locale.US, "%d.%02d", fen / 100, fen % 100)
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        JsonObject pay = new JsonObject();
        pay.addProperty("payInfo", order + "&sign=\"" + md5(order + ALIPAY_KEY) + "\"&sign_type=\"MD5\"");
        return ok(array(pay));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
