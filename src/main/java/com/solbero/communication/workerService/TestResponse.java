/*
 * Adds no fields; the base class reads all its state from the parcel.
 */
package com.solbero.communication.workerService;

import android.os.Parcel;

public class TestResponse extends BaseResponse {

	public TestResponse(Parcel parcel) {
		super(parcel);
	}
}
