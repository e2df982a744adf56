/*
 * uploadSingleNote takes no arguments at all and returns a Confirm.
 */
package com.calrino.network.api;

import com.calrino.data.Confirm;

public interface IUploadSingleNote {
	Confirm uploadSingleNote();
}
