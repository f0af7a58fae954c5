/*
 * Ends a successful sync: whether stale deletion reports success or failure, the sync's final
 * callback gets onSuccess.
 */
package unnamed;

final class CleanupCallback implements Callback<Void> {
	final ChunkResultCallback owner;

	CleanupCallback(ChunkResultCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void onSuccess(Void result) {
		notifyDone();
	}

	@Override
	public final void onFailure() {
		notifyDone();
	}

	private void notifyDone() {
		owner.callback.onSuccess(null);
	}

}
