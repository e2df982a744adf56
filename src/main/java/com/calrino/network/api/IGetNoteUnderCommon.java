/*
 * getCommonNoteDetail takes noteId then uid and returns a CommonNoteDetail.
 */
package com.calrino.network.api;

import com.calrino.data.CommonNoteDetail;

public interface IGetNoteUnderCommon {
	CommonNoteDetail getCommonNoteDetail(String noteId, String uid);
}
