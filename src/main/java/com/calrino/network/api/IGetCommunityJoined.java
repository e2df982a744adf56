/*
 * getCommunityJoined takes one prebuilt urlParms String, returning an RsyncCommunityDTO.
 */
package com.calrino.network.api;

import com.calrino.data.RsyncCommunityDTO;

public interface IGetCommunityJoined {
	RsyncCommunityDTO getCommunityJoined(String urlParms);
}
