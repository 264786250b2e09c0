// Stand-in for the Renren share component (com.renn.sharecomponent), which no registry serves.
// It reports success for a picture file it can read, and error 1000 otherwise.
package com.renn.sharecomponent;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

public class RennShareComponent {

	public interface SendMessageListener {
		void onSendMessageSuccess(String requestId, Bundle result);

		void onSendMessageFailed(String requestId, ShareMessageError error);

		void onSendMessageCanceled(String requestId);
	}

	private Context mContext;
	private SendMessageListener mListener;

	public RennShareComponent(Context context) {
		mContext = context;
	}

	public void setSendMessageListener(SendMessageListener listener) {
		mListener = listener;
	}

	public void sendImage(String path) {
		String requestId = mContext.getPackageName() + System.currentTimeMillis();
		if (new File(path).canRead()) {
			Bundle result = new Bundle();
			result.putString("path", path);
			mListener.onSendMessageSuccess(requestId, result);
		} else {
			mListener.onSendMessageFailed(requestId, new ShareMessageError(1000, "cannot read " + path));
		}
	}
}
