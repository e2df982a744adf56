package com.calrino.network.api;

import com.calrino.data.GroupDTO;

public interface IGetJoinedGroup {
	/**
	 * Five positional urlParms strings; their order is the only contract.
	 */
	GroupDTO getJoinedGroup(String urlParms,String urlParms1,String urlParms2,String urlParms3,String urlParms4);
}
