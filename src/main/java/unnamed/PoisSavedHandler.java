/*
 * Ends a chunk's POI save by reporting onSuccess; the task's result and any error are not
 * inspected.
 */
package unnamed;

import bolts.Continuation;
import bolts.Task;

final class PoisSavedHandler implements Continuation<Void, Object> {
	final ManifestRepository repository;
	final Callback callback;

	PoisSavedHandler(ManifestRepository repository, Callback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	public final Object then(Task<Void> task) {
		callback.onSuccess(null);

		return null;
	}

}
