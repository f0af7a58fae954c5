/*
 * Handles the result of one chunk download during a manifest sync. Every chunk callback of one
 * sync shares the pending, failed and all-checksum sets, so whichever result empties the pending
 * set ends the sync. If any checksum failed, the caller gets onFailure; otherwise stale rows are
 * deleted on a background thread and success follows on the UI thread.
 */
package unnamed;

import bolts.Task;
import com.selsaria.tci.core.data.pojo.TCIPoiManifestChunk;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

final class ChunkResultCallback implements Callback<Void> {
	final ManifestRepository repository;
	final Set failedChecksums;
	final TCIPoiManifestChunk chunk;
	final Set pendingChecksums;
	final Callback callback;
	final Set allChecksums;

	ChunkResultCallback(ManifestRepository repository, Set failedChecksums,
			TCIPoiManifestChunk chunk, Set pendingChecksums, Callback callback,
			Set allChecksums) {
		this.repository = repository;
		this.failedChecksums = failedChecksums;
		this.chunk = chunk;
		this.pendingChecksums = pendingChecksums;
		this.callback = callback;
		this.allChecksums = allChecksums;
	}

	@Override
	public final void onSuccess(Void result) {
		synchronized (pendingChecksums) {
			// Storing happens only while the checksum is still pending; onFailure removes it
			// first, so a failed chunk skips straight to the completion check.
			if (pendingChecksums.contains(chunk.checksum)) {
				pendingChecksums.remove(chunk.checksum);

				// replace the stored chunks having the same order
				try {
					// Keeping one row per order is what lets isChunkUpToDate find exactly one
					// match on the next sync.
					List<TCIPoiManifestChunk> list = repository.manifestChunkDao.queryForEq("order", chunk.order);

					if (list != null && list.size() > 0) {
						for (TCIPoiManifestChunk oldChunk : list) {
							repository.manifestChunkDao.deleteById(oldChunk.id);
						}
					}

					repository.manifestChunkDao.createOrUpdate(chunk);
				} catch (SQLException e) {
					// An unstored chunk fails the sync, as a failed download does.
					failedChecksums.add(chunk.checksum);
					e.printStackTrace();
				}
			}

			if (pendingChecksums.size() <= 0) {
				if (failedChecksums.size() > 0) {
					callback.onFailure();
				} else {
					Task
					.call(
						new DeleteStaleCallable(repository, allChecksums),
						Task.BACKGROUND_EXECUTOR)
					.continueWith(
						new SyncDoneHandler(repository, new CleanupCallback(this)),
						Task.UI_THREAD_EXECUTOR);
				}
			}
		}
	}

	@Override
	public final void onFailure() {
		synchronized (failedChecksums) {
			failedChecksums.add(chunk.checksum);
		}

		synchronized (pendingChecksums) {
			pendingChecksums.remove(chunk.checksum);
			// Reuses the completion check of onSuccess; with the checksum already gone, nothing is
			// stored.
			onSuccess(null);
		}
	}

}
