/*
 * netCheck takes a device_token String and returns a Confirm.
 */
package com.calrino.network.api;

import com.calrino.data.Confirm;

public interface INetcheck {
	Confirm netCheck(String device_token);
}
