/*
 * First step of a two-request fetch: the settings response is parsed and, if valid, its
 * navigationTree URL is requested next. NavigationTreeCallback receives the raw settings JSON, so
 * the final callback gets both documents together. Any failure along the way goes to onFailure
 * instead.
 */
package unnamed;

import com.elnobex.core.utils.JSONUtils;
import com.selsaria.tci.core.data.pojo.TCISettings;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * The callback receives a Pair of two JSON Strings in onSuccess. First string is the settings file,
 * second one is the navigation tree
 */
public final class SettingsCallback implements HttpCallback {
	final ManifestRepository repository;
	final Callback callback;

	public SettingsCallback(ManifestRepository repository, Callback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	public final void onFailure(IOException e) {
		new StringBuilder("getSettingsJson FAILED ")
				.append(e.getLocalizedMessage());
		callback.onFailure();
	}

	@Override
	public final void onSuccess(HttpResponse response) throws IOException {
		String jsonStr = response.body.string();
		
		TCISettings tciSettings = (TCISettings) JSONUtils.fromMapToObject(JSONUtils.toMap(jsonStr), TCISettings.class);

		// A body that fails to parse and an HTTP status other than 200 both stop the chain here.
		if (tciSettings == null || response.statusCode != 200) {

			new IOException(jsonStr);
			callback.onFailure();
			return;
		}

		final ManifestRepository repo = repository;
		final Callback cb = callback;

		try {
			HttpRequest request = ManifestRepository.buildGetRequest(tciSettings.navigationTree);

			new StringBuilder("getNavigationTreeJson -> URL: ")
				.append(request.url.toString());
			
			// The settings text is carried forward unchanged, not the parsed object.
			final HttpCallback next = new NavigationTreeCallback(repo, cb, jsonStr);
			
			// fetch navigation tree
			repo.httpClient.newCall(request)
				.enqueue(next);
		} catch (OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException e) {
			e.printStackTrace();
			// A request that cannot be built ends the chain as a failure.
			cb.onFailure();
		}
	}

}
