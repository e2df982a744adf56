/*
 * getNotice takes revision, skey and zip as Strings, returning a NoteInfo.
 */
package com.calrino.network.api;

import com.calrino.data.NoteInfo;

public interface IGetNotice {
	NoteInfo getNotice(String revision, String skey, String zip);
}
