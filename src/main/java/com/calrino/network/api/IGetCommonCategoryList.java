/*
 * getCommonCategoryListInfo takes just orderBy and returns a CommonCategoryListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.CommonCategoryListInfo;

public interface IGetCommonCategoryList {
	CommonCategoryListInfo getCommonCategoryListInfo(String orderBy);
}
