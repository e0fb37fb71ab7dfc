/*
 * Runs onRun on a background thread and hands its result to onSuccess on the main thread. The
 * activity is held only through a weak reference, so a pending task does not keep it in memory.
 * doInBackground and onPostExecute are final, so subclasses only supply the two abstract methods.
 */
package com.quarolio.rpt.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;

public abstract class SimpleAsyncTask<T> extends AsyncTask<Object, Void, T> {
	private WeakReference<Activity> activityRef;

	public SimpleAsyncTask(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * May return null once the activity has been garbage collected.
	 */
	protected Activity getActivity() {

		return activityRef.get();
	}

	@Override
	final protected T doInBackground(Object... params) {

		return onRun(params);
	}

	@Override
	final protected void onPostExecute(T result) {
		Activity activity = activityRef == null ? null : activityRef.get();
		if (activity != null) {
			activity.isFinishing();
		}
		this.onSuccess(result);
	}

	protected abstract T onRun(Object... params);

	protected abstract void onSuccess(T result);

	@SuppressWarnings("unchecked")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SimpleAsyncTask execute() {
		// From Honeycomb on, the thread pool executor lets tasks run side by side instead of one
		// after another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return this;
		} else {
			return (SimpleAsyncTask) super.execute();
		}
	}

}
