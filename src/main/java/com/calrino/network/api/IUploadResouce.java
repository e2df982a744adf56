/*
 * uploadReaouce takes type, uid and token and returns nothing to the caller.
 */
package com.calrino.network.api;

public interface IUploadResouce {
	public void uploadReaouce(String type,String uid,String token);
}
