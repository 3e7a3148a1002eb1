/*
 * Part of the backend replacement (not the real backend): accounts — verification codes, register,
 * sign in, the personal profile, the company data and passwords. The SMS gateway is replaced too:
 * a code is "sent" by printing it, and tests read it with BackendServer.lastCode(phone).
 * An account (Db.users) holds phone, password, identity ("0" personal, "1" enterprise) and token;
 * a personal one also name, truckType, truckNumber; an enterprise one comName, comBizLicense,
 * contactName.
 */
package com.ul.truckman.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.expired;
import static com.ul.truckman.server.BackendServer.fail;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

public final class AccountApi {
    /** Codes sent for registering, by phone; a code is used up by the registration it allows. */
    private static final Map<String, String> signUpCodes = new HashMap<>();
    /** Codes sent for resetting a forgotten password, by phone. */
    private static final Map<String, String> resetCodes = new HashMap<>();
    /** The last code sent to each phone, whatever it was for. */
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final Random random = new Random();

    private AccountApi() {
    }

    static void register() {
        BackendServer.on("/app/getVerificationCode.do", param -> sendCode(param, signUpCodes));
        BackendServer.on("/app/getVerificationCodeByForGetPsssword.do", param ->
                db.users.containsKey(text(param, "loginName")) ? sendCode(param, resetCodes) : fail("该手机号尚未注册"));
        BackendServer.on("/app/register.do", AccountApi::signUp);
        BackendServer.on("/app/login.do", AccountApi::login);
        BackendServer.on("/app/findResetPassword.do", AccountApi::resetPassword);
        BackendServer.on("/app/changePassword.do", AccountApi::changePassword);
        BackendServer.on("/app/personalInfoSearch.do", AccountApi::personalInfoSearch);
        BackendServer.on("/app/personalInfo.do", AccountApi::personalInfo);
        BackendServer.on("/app/personalInfoVerification.do", param -> {
            JsonObject user = db.session(param);
            if (user == null) {
                return expired();
            }
            return profileComplete(user) ? reply("1", "资料已完善", null) : reply("2", "请先完善个人资料", null);
        });
        BackendServer.on("/app/companyInfoSearch.do", AccountApi::companyInfoSearch);
        BackendServer.on("/app/companyInfo.do", AccountApi::companyInfo);
        BackendServer.onReset(() -> {
            signUpCodes.clear();
            resetCodes.clear();
            lastCodes.clear();
        });
    }

    /** The last code "sent" to the phone, or null. */
    static String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /**
     * Test-only: a newer version of the app goes out (seed latestVersion.version becomes
     * `version`, downUrl and the file stay); reset() brings back the seed's.
     */
    public static void publishVersion(String version) {
        synchronized (BackendServer.class) {
            db.seed.getAsJsonObject("latestVersion").addProperty("version", version);
        }
    }

    /** A new 4-digit code for the phone that asked; the SMS is a line on the console. */
    private static JsonObject sendCode(JsonObject param, Map<String, String> codes) {
        String phone = text(param, "loginName");
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号码");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[SMS " + phone + "] 您的验证码是 " + code);
        return reply("1", "验证码已发送", null);
    }

    /** True if `code` is the one sent to `phone` for this purpose. */
    private static boolean codeFits(Map<String, String> codes, String phone, String code) {
        return codes.containsKey(phone) && codes.get(phone).equals(code);
    }

    private static boolean passwordFits(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    /** Enterprises have no personal profile; a person's needs name, truck type and plate. */
    private static boolean profileComplete(JsonObject user) {
        return "1".equals(text(user, "identity"))
                || !(text(user, "name").isEmpty() || text(user, "truckType").isEmpty() || text(user, "truckNumber").isEmpty());
    }

    /** register.do: "200" with data [{token, identity}]. */
    private static JsonObject signUp(JsonObject param) {
        String phone = text(param, "loginName");
        String type = text(param, "type");
        if (db.users.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (!codeFits(signUpCodes, phone, text(param, "captcha"))) {
            return fail("验证码错误");
        }
        if (!passwordFits(text(param, "password"))) {
            return fail("请输入6位以上的密码");
        }
        if (!type.equals("0") && !type.equals("1")) {
            return fail("账号类型错误");
        }
        String[] company = {"comName", "comBizLicense", "contactName"};
        if (type.equals("1")) {
            for (String key : company) {
                if (text(param, key).isEmpty()) {
                    return fail("企业资料不完整");
                }
            }
        }
        signUpCodes.remove(phone);
        JsonObject user = db.addUser(phone, text(param, "password"), type);
        if (type.equals("1")) {
            for (String key : company) {
                user.addProperty(key, text(param, key));
            }
        }
        JsonObject data = new JsonObject();
        data.add("token", user.get("token"));
        data.add("identity", user.get("identity"));
        return reply("200", "注册成功", array(data));
    }

    /** login.do: a new session (the last token goes stale); "1" with {token, type}, "2" while a personal profile is incomplete. */
    private static JsonObject login(JsonObject param) {
        JsonObject user = db.users.get(text(param, "loginName"));
        if (user == null) {
            return fail("该手机号尚未注册");
        }
        if (!text(user, "password").equals(text(param, "password"))) {
            return fail("密码错误");
        }
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject data = new JsonObject();
        data.add("token", user.get("token"));
        data.add("type", user.get("identity"));
        return profileComplete(user) ? reply("1", "登录成功", array(data)) : reply("2", "请完善个人资料", array(data));
    }

    /** findResetPassword.do: no session needed; the code sent to that phone for a reset. */
    private static JsonObject resetPassword(JsonObject param) {
        String phone = text(param, "loginName");
        String password = text(param, "setpassword1");
        if (!db.users.containsKey(phone)) {
            return fail("该手机号尚未注册");
        }
        if (!codeFits(resetCodes, phone, text(param, "vcode"))) {
            return fail("验证码错误");
        }
        if (!password.equals(text(param, "setpassword2"))) {
            return fail("两次输入的密码不一致");
        }
        if (!passwordFits(password)) {
            return fail("请输入6位以上的密码");
        }
        resetCodes.remove(phone);
        db.users.get(phone).addProperty("password", password);
        return reply("1", "密码已重置，请用新密码登录", null);
    }

    /** changePassword.do: "200" once the old password fits. */
    private static JsonObject changePassword(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        if (!text(user, "password").equals(text(param, "oldPassword"))) {
            return fail("旧密码错误");
        }
        if (!passwordFits(text(param, "newPassword"))) {
            return fail("请输入6位以上的密码");
        }
        user.addProperty("password", text(param, "newPassword"));
        return reply("200", "密码修改成功", null);
    }

    /** personalInfoSearch.do: [{loginName, name, truckType, truckNumber}]. */
    private static JsonObject personalInfoSearch(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        JsonObject info = new JsonObject();
        info.addProperty("loginName", text(user, "phone"));
        for (String key : new String[]{"name", "truckType", "truckNumber"}) {
            info.addProperty(key, text(user, key));
        }
        return ok(array(info));
    }

    /** personalInfo.do: name, truck type and plate, all three. */
    private static JsonObject personalInfo(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        String[] keys = {"name", "truckType", "truckNumber"};
        for (String key : keys) {
            if (text(param, key).isEmpty()) {
                return fail("请填写完资料");
            }
        }
        for (String key : keys) {
            user.addProperty(key, text(param, key));
        }
        return reply("1", "资料保存成功", null);
    }

    /** companyInfoSearch.do: [{phone, contactName, comName, comBizLicense}] of an enterprise account. */
    private static JsonObject companyInfoSearch(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        if (!"1".equals(text(user, "identity"))) {
            return fail("不是企业账号");
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"phone", "contactName", "comName", "comBizLicense"}) {
            info.addProperty(key, text(user, key));
        }
        return ok(array(info));
    }

    /** companyInfo.do: a new contact name for an enterprise account. */
    private static JsonObject companyInfo(JsonObject param) {
        JsonObject user = db.session(param);
        if (user == null) {
            return expired();
        }
        if (!"1".equals(text(user, "identity"))) {
            return fail("不是企业账号");
        }
        if (text(param, "contactName").isEmpty()) {
            return fail("联系人不能为空");
        }
        user.addProperty("contactName", text(param, "contactName"));
        return reply("1", "联系人已修改", null);
    }
}
