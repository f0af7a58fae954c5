/*
 * Lazily created singleton that syncs POI data from a remote manifest into ORMLite tables and
 * answers POI and note queries. A sync runs from processManifestJson through one HTTP request per
 * changed chunk. PoisResponseCallback saves each chunk's POIs, and a shared-state
 * ChunkResultCallback ends the sync. Query methods print errors and return null, false or a
 * partial result instead of throwing. The DAOs and httpClient are public fields that this code
 * never assigns, so they must be set before use.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.TypedValue;

import com.elnobex.core.utils.JSONUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.core.data.pojo.TCIPoiManifestChunk;
import com.selsaria.tci.core.data.pojo.TCIPoiManifestChunks;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import unnamed.AccountManager.UserInfo;
import unnamed.AppConfig.Section;
import unnamed.AppConfig.Section.Filter;

@SuppressWarnings("rawtypes")
public class ManifestRepository {
	final static String TAG = ManifestRepository.class.getSimpleName();
	
	private static ManifestRepository instance;
	
	public Dao<TCIPoi, Integer> poiDao;
	
	public Dao<TCINote, Integer> noteDao;

	public Dao<TCIPoiManifestChunk, Integer> manifestChunkDao;
	
	public HttpClient httpClient;

	private ManifestRepository() {}

	public static ManifestRepository getInstance() {
		if (instance == null) {
			instance = new ManifestRepository();
		}
		return instance;
	}

	public String bootstrapUrl;

	/**
	 * Builds a plain GET carrying a fixed User-Agent header, with the URL used as given.
	 */
	public static HttpRequest buildGetRequest(String url) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		StringBuilder builder = new StringBuilder(url);

		return new HttpRequest.Builder()
			.header("User-Agent", "GuideClient/4.0")
			.url(builder.toString())
			.method("GET")
			.build();
	}

	public String settingsUrl;

	/**
	 * The callback gets onFailure for a bad manifest and onSuccess at once when nothing needs
	 * fetching; otherwise it gets whatever the last ChunkResultCallback of this sync reports.
	 */
	protected final void processManifestJson(String jsonStr, Callback<Void> callback) {
		TCIPoiManifestChunks manifest = (TCIPoiManifestChunks) JSONUtils.fromMapToObject(JSONUtils.toMap(jsonStr), TCIPoiManifestChunks.class);

		// The status checked is the one inside the JSON body, not the HTTP code.
		if (manifest == null || manifest.status != 200) {
			new IOException(jsonStr);
			callback.onFailure();
		} else if (manifest.response.size() <= 0) {
			callback.onSuccess(null);
		} else {
			manifest.sortResponse();

			Set<String> validChecksums = new HashSet<String>();
			final Set<String> pendingChecksums = new HashSet<String>();
			final Set<String> failedChecksums = new HashSet<String>();

			boolean noChunks = true;
			
			// fetch chunks in parallel
			for (TCIPoiManifestChunk chunk : manifest.response) {
				if (!TCIPoiManifestChunk.isValid(chunk)) {
					continue;
				}

				synchronized (validChecksums) {
					// Up-to-date chunks are recorded too, so the later stale cleanup keeps their
					// rows.
					validChecksums.add(chunk.checksum);
				}

				if (isChunkUpToDate(chunk)) {
					continue;
				}

				synchronized (pendingChecksums) {
					// Each checksum is pending before its request is enqueued, and its callback
					// removes it on either outcome. For example, chunks a (unchanged), b and c
					// give valid {a,b,c} and pending {b,c}, and the sync ends when b and c have
					// both reported.
					pendingChecksums.add(chunk.checksum);
				}

				Callback<Void> cb = new ChunkResultCallback(this,
						failedChecksums, chunk, pendingChecksums,
						callback, validChecksums);

				// fetch POIs from remote endpoint
				try {
					// build request for the chunk resource
					HttpRequest request = buildGetRequest(chunk.resource);

					new StringBuilder("fetchPois -> URL: ")
						.append(request.url.toString());
					
					HttpCallback responseCallback = new PoisResponseCallback(this, cb);
					httpClient.newCall(request).enqueue(responseCallback);
					noChunks = false;
				} catch (OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException e) {
					e.printStackTrace();
					// A request that cannot be built counts as a failed chunk; noChunks is cleared
					// because cb now drives completion.
					cb.onFailure();
					noChunks = false;
				}
			}

			// When no request was made (every valid chunk up to date, or none valid), no chunk
			// callback will fire, so success is reported here.
			if (noChunks) {
				callback.onSuccess(null);
			}
		}
	}

	/**
	 * Checks if a chunk is already present in the database
	 * 
	 * @return true if the chunk order and checksum matches the one in the database, false otherwise
	 */
	protected final boolean isChunkUpToDate(TCIPoiManifestChunk chunk) {
		try {
			List<TCIPoiManifestChunk> list = manifestChunkDao.queryForEq("order", chunk.order);

			// Only exactly one stored row for the order counts; zero or several rows, or a query
			// error, mean the chunk is fetched again.
			if (list.size() == 1) {
				TCIPoiManifestChunk storedChunk = list.get(0);

				if (storedChunk.checksum.equals(chunk.checksum)) {
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;	
	}

	/**
	 * Reports whether any POI has filter as a substring of column field; e.g. filter lago is bound
	 * as %lago%. The field text is put into the SQL unchanged, so it has to be a column name, and
	 * limit 1 stops at the first match.
	 */
	public final boolean hasPoiLike(String field, String filter) {
		try {
			List<TCIPoi> results = poiDao.queryBuilder().limit(1L).where()
					.raw(String.format("(%s LIKE ?)", field),
							new SelectArg(SqlType.STRING, "%" + filter + "%")).query();

			if (results.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Groups POIs within a latitude/longitude box around poi by the sections named in the filters
	 * of the "all" section, skipping the highlight filter and poi's own section. Half-sizes come
	 * from dimension resources; e.g. lat 46.00 with delta 0.05 spans 45.95 to 46.05. Groups are
	 * sorted by distance and kept in filter order, and empty ones are left out.
	 */
	public final Map<Section, List<TCIPoi>> getNearbyPoisBySection(Context context, TCIPoi poi) {
		Resources resources = context.getResources();
		TypedValue value = new TypedValue();

		resources.getValue(R.dimen.cfg_near_delta_lat, value, false);
		double deltaLat = value.getFloat();

		resources.getValue(R.dimen.cfg_near_delta_lon, value, false);
		double deltaLon = value.getFloat();
		Location loc = new Location("");
		loc.setLatitude(poi.lat);
		loc.setLongitude(poi.lon);

		Map<Section, List<TCIPoi>> out = new LinkedHashMap<Section, List<TCIPoi>>();
		Section section = AppConfig.getInstance().getSection("all");

		if (section != null && section.filters != null) {
			for (Filter filter : section.filters) {
				if ("highlight".equals(filter.field)) {
					continue;
				}

				Section filterSection = AppConfig.getInstance().getSection(filter.query.get("section").toString());

				if (filterSection == null || filterSection.equals(AppConfig.getInstance().getSection(poi.section))) {
					continue;
				}

				try {
					List<TCIPoi> sectionPois = poiDao.queryBuilder().where()
							.between("lat", poi.lat - deltaLat, poi.lat + deltaLat)
							.and()
							.between("lng", poi.lon - deltaLon, poi.lon + deltaLon)
							.and()
							.eq("section", filterSection.tag)
							.query();

					if (sectionPois != null && sectionPois.size() > 0) {
						TCIPoi.setLocation(loc, sectionPois);
						TCIPoi.sort(sectionPois, TCIPoi.SORTING_FIELD.DISTANCE);
						out.put(filterSection, sectionPois);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return out;
	}

	/**
	 * One entry per filter, in filter order. The highlight filter gives a synthetic Section named
	 * after the filter field, holding every POI flagged highlight in any section. Other filters
	 * run their query map as field equality tests and are keyed by the section that map names.
	 * Empty results and failing filters are left out.
	 */
	public final Map<Section, List<TCIPoi>> getPoisForSection(String sectionName) {
		AppConfig.getInstance().setSortField(sectionName, TCIPoi.SORTING_FIELD.NAME, AppConfig.getInstance().nameSortAscending);
		Map<Section, List<TCIPoi>> out = new LinkedHashMap<Section, List<TCIPoi>>();
		Section section = AppConfig.getInstance().getSection(sectionName);

		if (section != null && section.filters != null) {
			for (Filter filter : section.filters) {
				if ("highlight".equals(filter.field)) {
					try {
						Section highlightSection = new Section();
						highlightSection.name = filter.field;
						highlightSection.labels = filter.labels;

						List<TCIPoi> pois = poiDao.queryForEq("highlight", true);

						if (pois != null && pois.size() > 0) {
							out.put(highlightSection, pois);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						Section filterSection = AppConfig.getInstance().getSection(filter.query.get("section").toString());
						List<TCIPoi> sectionPois = poiDao.queryForFieldValues(filter.query);

						if (filterSection != null && sectionPois != null && sectionPois.size() > 0) {
							out.put(filterSection, sectionPois);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return out;
	}

	/**
	 * Returns POIs matching every field/value pair, or null when the query fails.
	 */
	public final List<TCIPoi> queryPoisByFields(String sectionTag, Map<String, Object> fields) {
		try {
			AppConfig.getInstance().setSortField(sectionTag, TCIPoi.SORTING_FIELD.NAME, AppConfig.getInstance().nameSortAscending);

			return poiDao.queryForFieldValues(fields);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public final List<TCIPoi> getPoisByScubeIds(Set<Integer> ids) {
		try {
			return poiDao.queryBuilder().where().in("scube_id", ids).query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns one flat list mixing section headers and their favorite POIs, in sectionList order;
	 * e.g. [SectionA, poi1, poi2, SectionB, poi3]. Sections without favorites add nothing, and a
	 * failing section is skipped.
	 */
	public final List<Object> getFavoritePois(Context context) {
		Set<String> ids = TCIPoi.getFavoritePoisIds(context);
		List<Object> out = new LinkedList<Object>();

		for (Section section : AppConfig.getInstance().sectionList) {
			try {
				List<TCIPoi> sectionPois = poiDao.queryBuilder().where().in("scube_id", ids)
						.and().eq("section", section.tag)
						.query();
				sectionPois = TCIPoi.sortByFavoriteTimestamp(context, sectionPois);

				if (sectionPois != null && sectionPois.size() > 0) {
					out.add(section);
					out.addAll(sectionPois);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return out;
	}

	/**
	 * Finds POIs that should be advertised excluding the POIs identified
	 * through the given set of IDs
	 */
	public final List<TCIPoi> getAdvPoisExcluding(Set<String> exclusions) {
		try {
			return poiDao.queryBuilder().where().eq("adv", true)
					.and().notIn("scube_id",  exclusions)
					.query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Null both when no row has this id and when the query fails.
	 */
	public final TCIPoi getPoiById(int id) {
		try {
			return poiDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Notes belong to the signed-in user through the user_id column, which holds the email.
	 * Without a user that has a non-empty email, or on an error, the result is null.
	 */
	public final List<TCINote> getNotes(Context context) {
		UserInfo user = AccountManager.getCurrentUser(context);

		if (user != null && user.email != null && user.email.length() > 0) {
			try {
				List<TCINote> notes = noteDao.queryBuilder()
						.where().eq("user_id", user.email)
						.query();
					notes = TCINote.sortByLastModification(notes);

				return notes;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * Same as getNotes, further narrowed to notes whose poi_id matches poi.
	 */
	public final List<TCINote> getNotesForPoi(Context context, TCIPoi poi) {
		UserInfo user = AccountManager.getCurrentUser(context);

		if (user != null && user.email != null && user.email.length() > 0) {
			try {
				List<TCINote> notes = noteDao.queryBuilder()
						.where().eq("user_id", user.email)
						.and().eq("poi_id", poi.id)
						.query();
					notes = TCINote.sortByLastModification(notes);

				return notes;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	public final TCINote getNoteById(int id) {
		try {
			return noteDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	
}
