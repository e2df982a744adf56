/*
 * getCategoryList takes a single uid and returns a CategoryListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.CategoryListInfo;

public interface IGetCategoryList {
	CategoryListInfo getCategoryList(String uid);
}
