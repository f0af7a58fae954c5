/*
 * Handles one chunk's HTTP response: parses the body as a list of POI maps, saves them on a
 * background thread and reports to the chunk's callback on the UI thread.
 */
package unnamed;

import bolts.Task;
import com.elnobex.core.utils.JSONUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Saves the POIs of a manifest chunk in database
 */
final class PoisResponseCallback implements HttpCallback {
	final ManifestRepository repository;
	final Callback callback;

	PoisResponseCallback(ManifestRepository repository, Callback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	public final void onFailure(IOException e) {
		new StringBuilder("fetchPois FAILED ")
				.append(e.getLocalizedMessage());
		callback.onFailure();
	}

	@Override
	public final void onSuccess(HttpResponse response) throws IOException {
		ManifestRepository repo = repository;
		String jsonStr = response.body.string();
		Callback<Void> cb = callback;

		try {
			List<Map<String, Object>> manifestChunk = JSONUtils.toMapList(jsonStr);

			// save POIs in database
			if (manifestChunk != null && manifestChunk.size() > 0) {
				// The callback fires only after saving ends, so the chunk row is stored after its
				// POIs.
				Task
				.call(
					new SavePoisCallable(repo, manifestChunk),
					Task.BACKGROUND_EXECUTOR)
				.continueWith(
					new PoisSavedHandler(repo, cb),
					Task.UI_THREAD_EXECUTOR);
			} else {
				// no poi found in current chunk
				cb.onSuccess(null);
			}
		} catch (Exception e) {
			// A body that fails to parse counts as a failed chunk.
			e.printStackTrace();
			cb.onFailure();
		}												
	}

}
