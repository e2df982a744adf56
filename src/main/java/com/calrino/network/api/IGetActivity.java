/*
 * getActivity takes nine positional String parameters, uid through isbrief, in fixed order, and
 * returns an ActivitiesDTO.
 */
package com.calrino.network.api;

import com.calrino.data.ActivitiesDTO;

public interface IGetActivity {
	ActivitiesDTO getActivity(String uid, String token, String latestId, String oldestId,String pageSize,String status,String sortBy,String tagStr,String isbrief);
}
