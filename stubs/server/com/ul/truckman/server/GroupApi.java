/*
 * Part of the backend replacement (not the real backend): an enterprise account's "my users" — its
 * groups and the registered drivers in them. Every company has the default group 我的分组 (made on
 * its first call; it cannot be renamed or deleted, and a deleted group's users move into it) plus
 * the groups it adds, with names unique within the company. A user is a personal account, found by
 * his phone (or his exact name or plate), and sits in at most one group of a company; several
 * companies may each have him. A user's userId is kept on his account (key "userId"), given on
 * first sight.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ul.truckman.server.BackendServer.array;
import static com.ul.truckman.server.BackendServer.db;
import static com.ul.truckman.server.BackendServer.fail;
import static com.ul.truckman.server.BackendServer.ok;
import static com.ul.truckman.server.BackendServer.reply;
import static com.ul.truckman.server.Db.text;

public final class GroupApi {
    static final String DEFAULT_GROUP = "我的分组";

    /** Groups by company phone, oldest (the default group) first: {groupId, groupName, users: [userId]}. */
    private static final Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
    private static final int FIRST_GROUP_ID = 5001;
    private static final int FIRST_USER_ID = 30001;
    private static int nextGroupId = FIRST_GROUP_ID;
    private static int nextUserId = FIRST_USER_ID;

    private GroupApi() {
    }

    static void register() {
        on("/site/companyGroupUserList.do", GroupApi::companyGroupUserList);
        on("/site/companyGroupList.do", GroupApi::companyGroupList);
        on("/site/companyAddGroup.do", GroupApi::companyAddGroup);
        on("/site/companyGroupReName.do", GroupApi::companyGroupReName);
        on("/site/companyGroupDelete.do", GroupApi::companyGroupDelete);
        on("/site/companySearchUser.do", GroupApi::companySearchUser);
        on("/site/companyGroupAddUser.do", GroupApi::companyGroupAddUser);
        on("/site/companyGroupMoveUser.do", GroupApi::companyGroupMoveUser);
        on("/site/companyGroupDeleteUser.do", GroupApi::companyGroupDeleteUser);
        BackendServer.onReset(() -> {
            groups.clear();
            nextGroupId = FIRST_GROUP_ID;
            nextUserId = FIRST_USER_ID;
        });
    }

    /** Registers an endpoint that answers only a signed-in enterprise account. */
    private static void on(String path, BackendServer.SignedIn endpoint) {
        BackendServer.onSignedIn(path, (company, param) ->
                isCompany(company) ? endpoint.handle(company, param) : fail("仅企业账号可以管理用户"));
    }

    /** TEST API: the company's groups as "name: phone phone …" lines, in order. */
    public static List<String> groups(String companyPhone) {
        synchronized (BackendServer.class) {
            List<String> lines = new ArrayList<>();
            for (JsonObject group : groupsOf(companyPhone)) {
                StringBuilder line = new StringBuilder(text(group, "groupName")).append(':');
                for (JsonObject user : users(group)) {
                    line.append(' ').append(text(user, "phone"));
                }
                lines.add(line.toString());
            }
            return lines;
        }
    }

    /** The user's id, given on first sight. */
    static String userId(JsonObject user) {
        if (text(user, "userId").isEmpty()) {
            user.addProperty("userId", String.valueOf(nextUserId++));
        }
        return text(user, "userId");
    }

    /** The company's user with that id (one in any of its groups), or null. */
    static JsonObject member(String companyPhone, String userId) {
        return groupOfUser(companyPhone, userId) == null ? null : userById(userId);
    }

    /** The row the app shows for a user: {userId, userName, phone, truckNumber}. */
    static JsonObject friend(JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId(user));
        row.addProperty("userName", text(user, "name"));
        row.addProperty("phone", text(user, "phone"));
        row.addProperty("truckNumber", text(user, "truckNumber"));
        return row;
    }

    private static JsonObject userById(String userId) {
        for (JsonObject user : db.users.values()) {
            if (!userId.isEmpty() && text(user, "userId").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private static List<JsonObject> groupsOf(String companyPhone) {
        List<JsonObject> mine = groups.get(companyPhone);
        if (mine == null) {
            mine = new ArrayList<>();
            mine.add(newGroup(DEFAULT_GROUP));
            groups.put(companyPhone, mine);
        }
        return mine;
    }

    private static JsonObject newGroup(String name) {
        JsonObject group = new JsonObject();
        group.addProperty("groupId", String.valueOf(nextGroupId++));
        group.addProperty("groupName", name);
        group.add("users", new JsonArray());
        return group;
    }

    private static JsonObject group(String companyPhone, String groupId) {
        for (JsonObject group : groupsOf(companyPhone)) {
            if (text(group, "groupId").equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    private static JsonObject groupOfUser(String companyPhone, String userId) {
        for (JsonObject group : groupsOf(companyPhone)) {
            if (group.getAsJsonArray("users").contains(new JsonPrimitive(userId))) {
                return group;
            }
        }
        return null;
    }

    private static List<JsonObject> users(JsonObject group) {
        List<JsonObject> users = new ArrayList<>();
        group.getAsJsonArray("users").forEach(id -> users.add(userById(id.getAsString())));
        return users;
    }

    private static void remove(JsonObject group, String userId) {
        group.getAsJsonArray("users").remove(new JsonPrimitive(userId));
    }

    private static boolean isCompany(JsonObject user) {
        return text(user, "identity").equals("1");
    }

    /** A group name, trimmed, that is not empty and not another group's; null when it is fine, else the refusal. */
    private static String badName(String companyPhone, String name, JsonObject renamed) {
        if (name.isEmpty()) {
            return "分组名不能为空";
        }
        for (JsonObject group : groupsOf(companyPhone)) {
            if (group != renamed && text(group, "groupName").equals(name)) {
                return "分组名已存在";
            }
        }
        return null;
    }

    /** [{groupList: [{groupId, groupName, userList: [friend]}]}]. */
    private static JsonObject companyGroupUserList(JsonObject company, JsonObject param) {
        JsonArray groupList = new JsonArray();
        for (JsonObject group : groupsOf(text(company, "phone"))) {
            JsonObject row = new JsonObject();
            row.add("groupId", group.get("groupId"));
            row.add("groupName", group.get("groupName"));
            JsonArray userList = new JsonArray();
            for (JsonObject user : users(group)) {
                userList.add(friend(user));
            }
            row.add("userList", userList);
            groupList.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("groupList", groupList);
        return ok(array(data));
    }

    /** [{list: [{groupId, groupName}]}]. */
    private static JsonObject companyGroupList(JsonObject company, JsonObject param) {
        JsonArray list = new JsonArray();
        for (JsonObject group : groupsOf(text(company, "phone"))) {
            JsonObject row = new JsonObject();
            row.add("groupId", group.get("groupId"));
            row.add("groupName", group.get("groupName"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(array(data));
    }

    private static JsonObject companyAddGroup(JsonObject company, JsonObject param) {
        String phone = text(company, "phone");
        String name = text(param, "groupName").trim();
        String refusal = badName(phone, name, null);
        if (refusal != null) {
            return fail(refusal);
        }
        groupsOf(phone).add(newGroup(name));
        return reply("1", "添加分组成功", null);
    }

    private static JsonObject companyGroupReName(JsonObject company, JsonObject param) {
        String phone = text(company, "phone");
        JsonObject group = group(phone, text(param, "groupId"));
        if (group == null) {
            return fail("分组不存在");
        }
        if (group == groupsOf(phone).get(0)) {
            return fail("默认分组不能修改");
        }
        String name = text(param, "groupName").trim();
        String refusal = badName(phone, name, group);
        if (refusal != null) {
            return fail(refusal);
        }
        group.addProperty("groupName", name);
        return reply("1", "修改分组成功", null);
    }

    /** The group's users move into the default group. */
    private static JsonObject companyGroupDelete(JsonObject company, JsonObject param) {
        String phone = text(company, "phone");
        JsonObject group = group(phone, text(param, "groupId"));
        if (group == null) {
            return fail("分组不存在");
        }
        JsonObject defaultGroup = groupsOf(phone).get(0);
        if (group == defaultGroup) {
            return fail("默认分组不能删除");
        }
        defaultGroup.getAsJsonArray("users").addAll(group.getAsJsonArray("users"));
        groupsOf(phone).remove(group);
        return reply("1", "删除分组成功", null);
    }

    /**
     * Personal accounts whose phone, name or plate is the query: [{list: [friend + state]}], state 2
     * when already one of this company's users, 1 when another company's, else 0.
     */
    private static JsonObject companySearchUser(JsonObject company, JsonObject param) {
        String query = text(param, "query").trim();
        JsonArray list = new JsonArray();
        for (JsonObject user : db.users.values()) {
            if (query.isEmpty() || isCompany(user) || !(text(user, "phone").equals(query)
                    || text(user, "name").equals(query) || text(user, "truckNumber").equalsIgnoreCase(query))) {
                continue;
            }
            String userId = userId(user);
            int state = 0;
            for (String other : groups.keySet()) {
                if (groupOfUser(other, userId) != null) {
                    state = other.equals(text(company, "phone")) ? 2 : Math.max(state, 1);
                }
            }
            JsonObject row = friend(user);
            row.addProperty("state", state);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return reply("1", list.size() == 0 ? "该用户尚未注册，可以短信邀请他加入" : "查询成功", array(data));
    }

    private static JsonObject companyGroupAddUser(JsonObject company, JsonObject param) {
        String phone = text(company, "phone");
        JsonObject user = userById(text(param, "userId"));
        if (user == null || isCompany(user)) {
            return fail("用户不存在");
        }
        JsonObject group = group(phone, text(param, "groupId"));
        if (group == null) {
            return fail("分组不存在");
        }
        if (groupOfUser(phone, userId(user)) != null) {
            return fail("该用户已添加");
        }
        group.getAsJsonArray("users").add(userId(user));
        return reply("1", "添加用户成功", null);
    }

    private static JsonObject companyGroupMoveUser(JsonObject company, JsonObject param) {
        String phone = text(company, "phone");
        String userId = text(param, "userId");
        JsonObject from = groupOfUser(phone, userId);
        if (from == null) {
            return fail("该用户不是您的用户");
        }
        JsonObject to = group(phone, text(param, "groupId"));
        if (to == null) {
            return fail("分组不存在");
        }
        if (to == from) {
            return fail("该用户已在此分组");
        }
        remove(from, userId);
        to.getAsJsonArray("users").add(userId);
        return reply("1", "移动用户成功", null);
    }

    private static JsonObject companyGroupDeleteUser(JsonObject company, JsonObject param) {
        String userId = text(param, "userId");
        JsonObject group = groupOfUser(text(company, "phone"), userId);
        if (group == null) {
            return fail("该用户不是您的用户");
        }
        remove(group, userId);
        return reply("1", "删除用户成功", null);
    }
}
