/*
 * Last step of a successful sync, run on the UI thread after stale rows are deleted; it calls
 * onSuccess without checking the task.
 */
package unnamed;

import bolts.Continuation;
import bolts.Task;

final class SyncDoneHandler implements Continuation<Void, Object> {
	final ManifestRepository repository;
	final Callback callback;

	SyncDoneHandler(ManifestRepository repository, Callback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	public final Object then(Task<Void> task) {
		callback.onSuccess(null);

		return null;
	}

}
