/*
 * Passes the response body text to the callback as is, with no status check or parsing; only a
 * network error produces onFailure.
 */
package unnamed;

import java.io.IOException;

public final class ValidateCardCallback implements HttpCallback {
	final ManifestRepository repository;
	final Callback callback;

	public ValidateCardCallback(ManifestRepository repository, Callback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	public final void onFailure(IOException e) {
		new StringBuilder("validateTCICard FAILED ")
				.append(e.getLocalizedMessage());
		callback.onFailure();
	}

	@Override
	public final void onSuccess(HttpResponse response) throws IOException {
		String jsonStr = response.body.string();
		callback.onSuccess(jsonStr);
	}

}
