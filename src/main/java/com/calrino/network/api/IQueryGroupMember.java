/*
 * queryGroupMember takes five Strings and returns an ArrayList of User rather than a wrapping DTO.
 */
package com.calrino.network.api;

import com.calrino.model.User;

import java.util.ArrayList;

public interface IQueryGroupMember {
	ArrayList<User> queryGroupMember(String groupId, String myUid, String filter, String page,String pageSize);
}
