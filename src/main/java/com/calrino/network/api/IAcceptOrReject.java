/*
 * acceptOrReject takes isAccept as a String, not a boolean, and returns an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IAcceptOrReject {
	ApiResult acceptOrReject(String userId, String invitationId,  String isAccept,String token);
}
