/*
 * A read-only group parsed from a reply: groupId and groupName identify it, and userList holds its
 * members, or is null if the reply omits it.
 */
package com.ul.truckman.model.response;

import java.util.List;

/**
 * 集团用户分组
 */
public class FriendGroup {

    private String groupId;
    private String groupName;
    private List<Friend> userList;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Friend> getUserList() {
        return userList;
    }

}
