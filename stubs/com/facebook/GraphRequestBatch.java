// Stand-in for the Facebook SDK's GraphRequestBatch: executeAsync runs the requests, then the callbacks, on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
	public interface Callback {
		void onBatchCompleted(GraphRequestBatch batch);
	}

	private final GraphRequest[] mRequests;
	private final List<Callback> mCallbacks = new ArrayList<>();

	public GraphRequestBatch(GraphRequest... requests) {
		mRequests = requests;
	}

	public void addCallback(Callback callback) {
		mCallbacks.add(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (GraphRequest request : mRequests)
				request.execute();
			for (Callback callback : mCallbacks)
				callback.onBatchCompleted(this);
		});
	}
}
