/*
 * Wraps a group or a contact in one selectable list item and converts database cursor rows into
 * such items. cursor2GroupandUser reads each row's corg column to decide which of the two objects
 * receives the row's id, name, picture and pinyin, while the other keeps null fields. The selected
 * flag starts false and changes only through setSelected.
 */
package com.calrino.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupAndUser implements Serializable{
    private Group group;
    private Contact contact;
    private boolean selected=false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Returns null for a null or empty cursor, and otherwise one item per row, each holding both a
     * Group and a Contact object. The cursor is closed before returning, so callers must not use
     * it afterwards.
     */
    public static ArrayList<GroupAndUser> cursor2GroupandUser(Cursor c){
        ArrayList<GroupAndUser> groupAndUserList;
        if(c==null||c.getCount()==0){
            return null;
        }
        // A fresh cursor sits before the first row at position -1 and is moved onto it; a cursor
        // already positioned is read from where it stands.
        if (-1==c.getPosition())
            c.moveToFirst();
        groupAndUserList=new ArrayList<GroupAndUser>();
        for (int i = 0; i < c.getCount(); i++){
            Group group=new Group();
            Contact contact=new Contact();
            GroupAndUser groupAndUser=new GroupAndUser();
            // Rows with corg "c" leave the group empty, rows with "g" leave the contact empty, and
            // any other value fills both from the same columns. For example, corg "g" with user_id
            // "42" and name "Team" yields a group with id 42 and name Team beside a contact whose
            // fields are all null.
            if(c.getString(c.getColumnIndex("corg")).equals("c")){
                group.setGroupId(null);
                group.setName(null);
                group.setLogo(null);
            }else {
                group.setGroupId(c.getString(c.getColumnIndex("user_id")));
                group.setName(c.getString(c.getColumnIndex("name")));
                group.setLogo(c.getString(c.getColumnIndex("picture")));
                group.setPinyin(c.getString(c.getColumnIndex("pinyin")));
            }
            if(c.getString(c.getColumnIndex("corg")).equals("g")){
                contact.setUserId(null);
                contact.setNickName(null);
                contact.setPicture(null);
            }else {
                contact.setUserId(c.getString(c.getColumnIndex("user_id")));
                contact.setNickName(c.getString(c.getColumnIndex("name")));
                contact.setPicture(c.getString(c.getColumnIndex("picture")));
                contact.setPinyin(c.getString(c.getColumnIndex("pinyin")));
            }
            groupAndUser.setGroup(group);
            groupAndUser.setContact(contact);
            groupAndUserList.add(groupAndUser);
            c.moveToNext();
        }
        c.close();
        return groupAndUserList;
    }
}
