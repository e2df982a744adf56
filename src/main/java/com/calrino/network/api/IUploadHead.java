/*
 * uploadHead takes skey and path and returns an int, not a DTO.
 */
package com.calrino.network.api;

public interface IUploadHead {
	int uploadHead(String skey, String path);
}
