/*
 * Receives the manifest HTTP response: a network error becomes onFailure, and the body text goes
 * to processManifestJson, which drives the whole chunk sync with the same callback.
 */
package unnamed;

import java.io.IOException;

/**
 * Processes the fetched manifest and saves its entries in database
 */
public final class ManifestFetchCallback implements HttpCallback {
	final ManifestRepository repository;
	final Callback callback;

	public ManifestFetchCallback(ManifestRepository repository, Callback callback) {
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
		// Reading the body can throw IOException, which leaves onSuccess instead of reaching the
		// callback.
		repository.processManifestJson(response.body.string(), callback);
	}

}
