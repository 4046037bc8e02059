/*
 * Wraps one Facebook Graph request as a Parcelable BaseRequest, so it can travel in an Intent and
 * be rebuilt through CREATOR. onStart fetches the shared Facebook object. doRequest calls it with
 * mPath and records a message and a status code. onFinish packs these into an HttpWorkerResponse
 * under the "response_extra" key. If onStart has not run, doRequest meets a null object and
 * records status 0.
 */
package com.solbero.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solbero.communication.workerService.BaseRequest;
import com.solbero.communication.workerService.HttpWorkerResponse;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.facebook.android.Facebook;

public class FBRequest extends BaseRequest {


    public FBRequest(String path, int requestType, Bundle params) {
        mRequestType = requestType;
        this.mPath = path;
        mParams = params;
    }

    public FBRequest(Parcel source) {
        // Fields are read in exactly the order writeToParcel writes them, after the base class's
        // own fields; changing one side alone corrupts the rebuilt request.
        super(source);
        this.mRequestType = source.readInt();
        this.mPath = source.readString();
        mParams = source.readBundle();
    }

    public static final Parcelable.Creator<FBRequest> CREATOR = new Parcelable.Creator<FBRequest>() {
        public FBRequest createFromParcel(Parcel in) {
            return new FBRequest(in);
        }

        public FBRequest[] newArray(int size) {
            return new FBRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mRequestType);
        dest.writeString(mPath);
        dest.writeBundle(mParams);
    }

    private String mMessage;
    private int mStatusCode;
    Bundle mParams;
    private String mPath;

    Facebook mFaceBook;

    @Override
    public void onStart(Context ctx) {
        FacebookApiHelper.getInstance(ctx);
        mFaceBook = FacebookApiHelper.facebook;
    }

    @Override
    public void doRequest(Context ctx) {
        try {
            mMessage = mFaceBook.request(mPath);
            // Success is reported as 200 and any exception as 0, with the exception message in
            // mMessage, so onFinish always sends one of these two codes.
            mStatusCode = 200;
        } catch (Exception e){
            e.printStackTrace();
            mMessage = e.getMessage();
            mStatusCode = 0;
        }

    }

    @Override
    public Intent onFinish(Context ctx) {
        HttpWorkerResponse workerResponse = new HttpWorkerResponse(mStatusCode, mMessage, mRequestType, mExtras);
        Intent intent = new Intent();
        intent.putExtra("response_extra", workerResponse);
        return intent;
    }
}
