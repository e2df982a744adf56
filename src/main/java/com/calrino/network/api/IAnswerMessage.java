/*
 * answerMessage takes five Strings, myUid first and sourceUid last, returning an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IAnswerMessage {
	ApiResult answerMessage(String myUid, String messageId ,String answer, String token,String sourceUid);
}
