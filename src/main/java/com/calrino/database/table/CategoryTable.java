/*
 * Maps rows of the "category" table to Category objects and back. cursor2Category reads a single
 * row into a Category and closes the cursor. makeContentValue and makeContentValues build
 * identical ContentValues for writes. TABLE_COLUMNS collects the column names so they can be
 * passed as a query projection.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Category;
import com.calrino.utils.Utils;

public class CategoryTable {

	private static final String TAG = "CategoryTable";
	
	public static final String TABLE_NAME = "category";
	
	private static final String CAT_ID = "cat_id";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String CREATE_TIME= "create_time";
	private static final String UPDATE_TIME= "update_time";
	private static final String USER_ID = "user_id";
	private static final String PARENT_ID = "parent_id";
	private static final String PRIVACY= "privacy";
	private static final String DELETED = "deleted";
	private static final String REVISION = "revision";
	
	/**
	 * revision is listed here, but cursor2Category does not read it and neither ContentValues
	 * builder writes it.
	 */
	public static final String[] TABLE_COLUMNS = {CAT_ID, NAME, DESCRIPTION, CREATE_TIME, UPDATE_TIME, USER_ID, PARENT_ID, PRIVACY, DELETED, REVISION};
	
	/**
	 * Builds at most one Category from the current row, or from the first row if the cursor is
	 * unread. It then closes the cursor, so any further rows are dropped, and it returns null when
	 * the cursor is null or empty.
	 */
	public static Category cursor2Category(Cursor cursor) {
		Category category = null;

		if (null != cursor && 0 != cursor.getCount()) {
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			category = new Category();
			category.setCatId(cursor.getString(cursor
					.getColumnIndex(CategoryTable.CAT_ID)));
			category.setName(cursor.getString(cursor
					.getColumnIndex(CategoryTable.NAME)));
			category.setDescription(cursor.getString(cursor
					.getColumnIndex(CategoryTable.DESCRIPTION)));
			// Both timestamps go through Utils.parseDate, which must accept the strings that
			// Utils.formatter wrote in makeContentValue.
			category.setCreateTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(CategoryTable.CREATE_TIME))));
			category.setUpdateTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(CategoryTable.UPDATE_TIME))));
			category.setUserId(cursor.getString(cursor
					.getColumnIndex(CategoryTable.USER_ID)));
			category.setParentId(cursor.getString(cursor
					.getColumnIndex(CategoryTable.PARENT_ID)));
			category.setPrivacy(cursor.getString(cursor
					.getColumnIndex(CategoryTable.PRIVACY)));
			// deleted is kept as a string here, unlike AttachmentTable, which parses its deleted
			// column to an int.
			category.setDeleted(cursor.getString(cursor
					.getColumnIndex(CategoryTable.DELETED)));
			// Closing the cursor here also closes it for the caller.
			cursor.close();
		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return category;
	}

	/**
	 * A null category gives an empty ContentValues. Writing that empty set would change no
	 * columns.
	 */
	public static ContentValues makeContentValue(Category category) {

		ContentValues cv = null;

		if (null == category) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues();
			cv.put(CategoryTable.CAT_ID, category.getCatId());
			cv.put(CategoryTable.NAME, category.getName());
			cv.put(CategoryTable.DESCRIPTION, category.getDescription());
			// Dates are written as formatted strings, not epoch numbers, so they sort and compare
			// as text inside SQLite.
			cv.put(CategoryTable.CREATE_TIME, Utils.formatter(category
					.getCreateTime()));
			cv.put(CategoryTable.UPDATE_TIME, Utils.formatter(category
					.getUpdateTime()));
			cv.put(CategoryTable.USER_ID, category.getUserId());
			cv.put(CategoryTable.PARENT_ID, category.getParentId());
			cv.put(CategoryTable.PRIVACY, category.getPrivacy());
			cv.put(CategoryTable.DELETED, category.getDeleted());
		}

		return cv;
	}	
	
	/**
	 * Same as makeContentValue; both methods write the same values for the same category.
	 */
	public static ContentValues makeContentValues(Category category) {

		ContentValues cv = null;

		if (null == category) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues();
			cv.put(CategoryTable.CAT_ID, category.getCatId());
			cv.put(CategoryTable.NAME, category.getName());
			cv.put(CategoryTable.DESCRIPTION, category.getDescription());
			cv.put(CategoryTable.CREATE_TIME, Utils.formatter(category
					.getCreateTime()));
			cv.put(CategoryTable.UPDATE_TIME, Utils.formatter(category
					.getUpdateTime()));
			cv.put(CategoryTable.USER_ID, category.getUserId());
			cv.put(CategoryTable.PARENT_ID, category.getParentId());
			cv.put(CategoryTable.PRIVACY, category.getPrivacy());
			cv.put(CategoryTable.DELETED, category.getDeleted());
		}

		return cv;
	}	
	
}
