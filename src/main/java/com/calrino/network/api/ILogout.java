/*
 * logout takes only a token and returns an ActionInfo.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface ILogout {
	ActionInfo logout(String token);
}
