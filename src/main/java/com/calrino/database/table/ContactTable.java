/*
 * Converts between rows of the "contact" table and Contact objects. cursor2Contact reads every row
 * into a list and closes the cursor. makeContentValue writes a contact together with a separately
 * supplied pinyin string. CREATE_SQL defines the table, and ALTER_SQL adds the corg column to a
 * table that lacks it.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Contact;

import java.util.ArrayList;

public class ContactTable {

	private static final String TAG = "ContactTable";

	public static final String TABLE_NAME = "contact";

	/**
	 * These column names are public, so other code can use them in selections and sort orders.
	 */
	public static final String USER_ID = "user_id";
	public static final String NAME = "name";
	public static final String CID = "cid";
	public static final String SEX = "sex";
	public static final String PICTURE = "picture";
	public static final String MOBIELE = "mobileNumber";
	public static final String PHONE = "phoneNumber";
	public static final String PINYIN = "pinyin";
	public static final String CORG = "corg";

	/**
	 * user_id is the primary key, so each user appears at most once.
	 */
	public static final String CREATE_SQL = "CREATE TABLE [contact] ("
			+ "[user_id] BIGINT NOT NULL," + "[cid] CHAR(8192),"
			+ "[name] CHAR(8192)," + "[sex] CHAR(8192)," + "[picture] CHAR(8192),"
			+ "[mobileNumber] CHAR(8192)," + "[phoneNumber] CHAR(8192),"
			+ "[pinyin] CHAR(8192)," + "[corg] CHAR(8192),"
			+ "CONSTRAINT [sqlite_autoindex_Contact_1] PRIMARY KEY ([user_id]));";
	
	//alter contact table
	public static final String ALTER_SQL = "ALTER TABLE [contact] ADD COLUMN [corg] CHAR(8192)"; 

	/**
	 * Returns null for a null or empty cursor. Otherwise it returns one Contact per row and closes
	 * the cursor.
	 */
	public static ArrayList<Contact> cursor2Contact(Cursor cursor) {

		ArrayList<Contact> listContact = null;
		if (null != cursor && 0 != cursor.getCount()) {
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			Contact contact = null;
			listContact = new ArrayList<Contact>();
			for (int i = 0; i < cursor.getCount(); i++) {
				contact = new Contact();
				contact.setUserId(cursor.getString(cursor
						.getColumnIndex(ContactTable.USER_ID)));
				// The name column is loaded into the contact's nick name, which mirrors how
				// makeContentValue writes it.
				contact.setNickName(cursor.getString(cursor
						.getColumnIndex(ContactTable.NAME)));
				contact.setCid(cursor.getString(cursor
						.getColumnIndex(ContactTable.CID)));
				contact.setUserSex(cursor.getString(cursor
						.getColumnIndex(ContactTable.SEX)));
				contact.setPicture(cursor.getString(cursor
						.getColumnIndex(ContactTable.PICTURE)));
				contact.setMobileNumber(cursor.getString(cursor
						.getColumnIndex(ContactTable.MOBIELE)));
				contact.setPhoneNumber(cursor.getString(cursor
						.getColumnIndex(ContactTable.PHONE)));
				contact.setPinyin(cursor.getString(cursor
						.getColumnIndex(ContactTable.PINYIN)));
				// corg is read back as stored, so rows written by makeContentValue come back with
				// the value "c".
				contact.setCorg(cursor.getString(cursor
						.getColumnIndex(ContactTable.CORG)));
				listContact.add(contact);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}
		return listContact;
	}

	/**
	 * The pinyin column comes from the pinyin argument, not from the Contact, so the caller must
	 * compute it. A null contact gives an empty ContentValues.
	 */
	public static ContentValues makeContentValue(Contact contact, String pinyin) {

		ContentValues cv = null;

		if (null == contact) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues();
			cv.put(ContactTable.USER_ID, contact.getUserId());
			cv.put(ContactTable.NAME, contact.getNickName());
			cv.put(ContactTable.CID, contact.getCid());
			cv.put(ContactTable.SEX, contact.getUserSex());
			cv.put(ContactTable.PICTURE, contact.getPicture());
			cv.put(ContactTable.MOBIELE, contact.getMobileNumber());
			cv.put(ContactTable.PHONE, contact.getPhoneNumber());
			cv.put(ContactTable.PINYIN, pinyin);
			// corg is always written as the literal "c", whatever value the Contact holds.
			cv.put(ContactTable.CORG, "c");
		}

		return cv;
	}
}
