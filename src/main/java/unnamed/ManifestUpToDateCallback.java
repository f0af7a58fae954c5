package unnamed;

import com.elnobex.core.utils.JSONUtils;
import com.selsaria.tci.core.data.pojo.TCIPoiManifestChunk;
import com.selsaria.tci.core.data.pojo.TCIPoiManifestChunks;

import java.io.IOException;

/**
 * Checks if any of the chunks needs to be refreshed. The manifest consists in
 * several chunks. If any valid chunk is not present in the local db with the
 * same checksum, the data is considered outdated.
 * <br><br>
 * The Callback passed to the constructor is called when the validation ends in
 * a success. onSuccess parameter contains a boolean, true if all resources were
 * already up to date, false otherwise.
 */
@SuppressWarnings({"rawtypes"})
public final class ManifestUpToDateCallback implements HttpCallback {
	final ManifestRepository repository;
	final Callback callback;

	public ManifestUpToDateCallback(ManifestRepository repository, Callback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	public final void onFailure(IOException e) {
		new StringBuilder("fetchPoisManifest FAILED ")
				.append(e.getLocalizedMessage());
		callback.onFailure();
	}

	@Override
	public final void onSuccess(HttpResponse response) throws IOException {
		String jsonStr = response.body.string();
		TCIPoiManifestChunks manifest = (TCIPoiManifestChunks) JSONUtils.fromMapToObject(JSONUtils.toMap(jsonStr), TCIPoiManifestChunks.class);

		// Checks the status field inside the JSON body, not the HTTP status.
		if (manifest == null || manifest.status != 200) {
			new IOException(jsonStr);
			callback.onFailure();
		} else if (manifest.response.size() <= 0) {
			// An empty manifest counts as up to date.
			callback.onSuccess(true);
		} else {
			boolean upToDate = true;

			// Read-only check. Invalid chunks are ignored, and the loop stops at the first
			// outdated chunk because one is enough to report false.
			for (TCIPoiManifestChunk chunk : manifest.response) {
				if (!TCIPoiManifestChunk.isValid(chunk)) {
					continue;
				}

				if (!repository.isChunkUpToDate(chunk)) {
					upToDate = false;
					break;
				}
			}

			callback.onSuccess(upToDate);
		}
	}

}
