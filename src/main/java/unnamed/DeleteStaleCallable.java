/*
 * Background step run after every chunk of a sync has reported: removes POI rows, then chunk rows,
 * whose checksum is not in the manifest's valid set. Up-to-date chunks were added to that set too,
 * so their rows survive; e.g. with valid {a,b}, a row with checksum c is deleted.
 */
package unnamed;

import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.core.data.pojo.TCIPoiManifestChunk;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

final class DeleteStaleCallable implements Callable<Void> {
	final ManifestRepository repository;
	final Set validChecksums;

	DeleteStaleCallable(ManifestRepository repository, Set validChecksums) {
		this.repository = repository;
		this.validChecksums = validChecksums;
	}

	@Override
	public final Void call() {
		return deleteStale();
	}

	private Void deleteStale() {
		try {
			List<TCIPoi> outdatedPois = repository.poiDao.queryBuilder()
					.where().notIn("checksum", validChecksums)
					.query();

			if (outdatedPois != null && outdatedPois.size() > 0) {
				for (TCIPoi poi : outdatedPois) {
					repository.poiDao.deleteById(poi.id);
				}
			}

			List<TCIPoiManifestChunk> outdatedChunks = repository.manifestChunkDao.queryBuilder()
					.where().notIn("checksum", validChecksums)
					.query();

			if (outdatedChunks != null && outdatedChunks.size() > 0) {
				for (TCIPoiManifestChunk chunk : outdatedChunks) {
					repository.manifestChunkDao.deleteById(chunk.id);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

}
