/*
 * versioncheck takes a single version_num String and returns a VersionDTO.
 */
package com.calrino.network.api;

import com.calrino.data.VersionDTO;

public interface IVersioncheck {
	VersionDTO versioncheck(String version_num);
}
