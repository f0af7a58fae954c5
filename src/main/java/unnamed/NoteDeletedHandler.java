/*
 * Bolts continuation whose then never inspects the task it receives, so onSuccess fires even after
 * a faulted or cancelled task, and the continued task ends with a null result.
 */
package unnamed;

import bolts.Continuation;
import bolts.Task;

/**
 * Reports success with null, whatever the outcome of the task it follows.
 */
public final class NoteDeletedHandler implements Continuation<Void, Object> {
	final ManifestRepository repository;
	final Callback callback;


	public NoteDeletedHandler(ManifestRepository repository, Callback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	public final Object then(Task<Void> task) {
		callback.onSuccess(null);

		return null;
	}

}
