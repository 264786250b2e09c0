// Stand-in for the Renren share component's error (com.renn.sharecomponent), which no registry serves.
package com.renn.sharecomponent;

public class ShareMessageError {

	private int mCode;
	private String mMessage;

	public ShareMessageError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return mCode + ": " + mMessage;
	}
}
