/*
 * Background task that converts each raw POI map to a TCIPoi and inserts or updates it. Each map
 * has its own try, so one bad entry is printed and skipped while the rest are still saved, and the
 * task itself ends normally.
 */
package unnamed;

import com.elnobex.core.utils.JSONUtils;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

final class SavePoisCallable implements Callable<Void> {
	final ManifestRepository repository;
	final List pois;

	SavePoisCallable(ManifestRepository repository, List pois) {
		this.repository = repository;
		this.pois = pois;
	}

	@Override
	public final Void call() {
		return savePois();
	}

	private Void savePois() {
		for (Map<String, Object> map : (List<Map<String, Object>>) pois) {
			try {
				try {
					TCIPoi poi = (TCIPoi) JSONUtils.fromMapToObject(map, TCIPoi.class);
					repository.poiDao.createOrUpdate(poi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
