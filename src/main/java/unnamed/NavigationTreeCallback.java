/*
 * Second step of the settings fetch: parses the navigation tree response and, if it is usable,
 * hands the caller the settings JSON received earlier together with this tree JSON.
 */
package unnamed;

import android.util.Pair;

import com.elnobex.core.utils.JSONUtils;
import com.selsaria.tci.core.data.pojo.TCINavigationTree;

import java.io.IOException;

final class NavigationTreeCallback implements HttpCallback {
	final ManifestRepository repository;
	final Callback callback;
	final String settingsJson;

	NavigationTreeCallback(ManifestRepository repository, Callback callback, String settingsJson) {
		this.repository = repository;
		this.callback = callback;
		this.settingsJson = settingsJson;
	}

	@Override
	public final void onFailure(IOException e) {
		new StringBuilder("getNavigationTreeJson FAILED ")
				.append(e.getLocalizedMessage());
		callback.onFailure();
	}

	@Override
	public final void onSuccess(HttpResponse response) throws IOException {
		String jsonStr = response.body.string();
		TCINavigationTree tciNavigationTree = (TCINavigationTree) JSONUtils.fromMapToObject(JSONUtils.toMap(jsonStr), TCINavigationTree.class);

		// Unlike the manifest check, this uses the HTTP status code; a tree that fails to parse or
		// any status other than 200 ends in onFailure.
		if (tciNavigationTree == null || response.statusCode != 200) {
			new IOException(jsonStr);
			callback.onFailure();
			return;
		}

		// pass settings and navigation tree as Pair of two JSON strings
		Pair<String, String> out = new Pair<String, String>(settingsJson, jsonStr);
		callback.onSuccess(out);
	}

}
