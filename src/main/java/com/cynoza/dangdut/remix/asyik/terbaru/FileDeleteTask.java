package com.cynoza.dangdut.remix.asyik.terbaru;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and reports the result to its callback on the UI thread
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	public interface DeleteCallback {
		void onDeleteFinished(boolean fileDeleted);
	}

	private final DeleteCallback callback;

	public FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... filePaths) {
		// Only the first path is used. False if the file was missing or could not be deleted.
		return new File(filePaths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean fileDeleted) {
		// Runs on the UI thread. A cancelled task does not get here.
		callback.onDeleteFinished(fileDeleted);
	}
}
