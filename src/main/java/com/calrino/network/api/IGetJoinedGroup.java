package com.calrino.network.api;

import com.calrino.data.GroupDTO;

public interface IGetJoinedGroup {
	/**
	 * Takes skey, cid, pid, ps and gzip, in that order.
	 */
	GroupDTO getJoinedGroup(String skey,String cid,String pid,String ps,String gzip);
}
