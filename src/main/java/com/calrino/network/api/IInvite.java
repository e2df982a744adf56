package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IInvite {
	/**
	 * Argument order is skey first, then e_mail.
	 */
	ApiResult invite(String skey, String e_mail);
}
