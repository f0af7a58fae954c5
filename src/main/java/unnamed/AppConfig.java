package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.elnobex.core.utils.JSONUtils;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINavigationTree;
import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.core.data.pojo.TCIPoi.SORTING_FIELD;
import com.selsaria.tci.core.data.pojo.TCISettings;
import com.selsaria.tci.core.data.pojo.common.TCILabeledOrderable;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Singleton that holds the app's configuration and per-section UI state. Settings and the
 * navigation tree are read from a file in the cache dir when one exists, otherwise from the
 * bundled asset. Languages and sections come from assets, and filter values are matched against
 * the tag maps. The tag maps must be filled before loadSections, because each filter value looks
 * up its tag item in them. The six per-section maps must be assigned before loadSections too,
 * since rebuildSection calls remove and put on them outside its try block.
 */
public final class AppConfig {

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static AppConfig instance;

	/**
	 * Null until loadNavigationTree runs; getNavigationNodes reads it by the current language
	 * code.
	 */
	private TCINavigationTree navigationTree;
	/**
	 * Keyed by section tag. A LinkedHashMap keeps the insertion order, which is sectionList's
	 * order (sorted by the order field). It is reused and cleared on each loadSections.
	 */
	private Map<String, Section> sectionsByTag;

	/**
	 * Chosen by loadLanguages and used by getLanguageCode when the device language is missing or
	 * disabled.
	 */
	private Language defaultLanguage;
	/**
	 * Keyed by language code, so a later entry with the same code replaces an earlier one.
	 */
	private Map<String, Language> languages;
	/**
	 * Replaced as a whole on each loadSettings, so references taken earlier keep the old object.
	 */
	public TCISettings settings;

	/**
	 * Passing false keeps "allvalues" entries. For example, "svc-a|svc-b" returns both items,
	 * sorted by their order, when both keys are in serviceTags. Unknown keys are dropped.
	 */
	public List<TagItem> getServiceTags(String tagList) {
		return resolveTags(serviceTags, tagList, false);
	}

	/**
	 * Set while parsing the "all" section's "name" and "distance" sort options. nameSortAscending
	 * is the direction used when a null sort falls back to name order.
	 */
	boolean nameSortAscending;
	boolean distanceSortAscending;

	/**
	 * Looks up only the first entry that is not an "allvalues" entry, and returns null when that
	 * key is not in priceTags.
	 */
	public TagItem getPriceTag(String priceValue) {
		return priceTags.get(firstValidValue(priceValue));
	}

	/**
	 * Same lookup as getPriceTag, against rateTags.
	 */
	public TagItem getRateTag(String rateValue) {
		return rateTags.get(firstValidValue(rateValue));
	}

	/**
	 * The language code is passed as the format argument of the URL string resource, so each
	 * language gets its own page.
	 */
	public String getTermsAndConditionsUrl(Context context) {
		return context.getString(R.string.cfg_terms_and_conditions_url, getLanguageCode());
	}

	public String getPrivacyUrl(Context context) {
		return context.getString(R.string.cfg_privacy_url, getLanguageCode());
	}

	public String getCreditsUrl(Context context) {
		return context.getString(R.string.cfg_credits_url, getLanguageCode());
	}

	/**
	 * A saved cache copy takes precedence over the asset, so settings from saveSettings survive
	 * restarts. The parsed map is converted into a TCISettings.
	 */
	public void loadSettings(Context context) {
		File cached = new File(context.getCacheDir(), "settings.json");

		settings = (TCISettings) JSONUtils.fromMapToObject(cached.exists()?
				JSONUtils.toMap(cached):
				JSONUtils.toMap(ImageFileManager.readAssetText(context, "settings.json")),
				TCISettings.class);
	}

	/**
	 * Null input does nothing. On success the file is reloaded so memory matches disk. On
	 * IOException the previous in-memory settings stay in place.
	 */
	public void saveSettings(Context context, String settings) {
		if(settings != null)
			try {
				FileUtils.writeStringToFile(new File(context.getCacheDir(), "settings.json"), settings, "UTF-8");
				loadSettings(context);
			} catch(IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Same cache-then-asset order as loadSettings, for the navigation tree.
	 */
	public void loadNavigationTree(Context context) {
		File cached = new File(context.getCacheDir(), "navigationTree.json");

		navigationTree = (TCINavigationTree) JSONUtils.fromMapToObject(cached.exists()?
				JSONUtils.toMap(cached):
				JSONUtils.toMap(ImageFileManager.readAssetText(context, "navigationTree.json")),
				TCINavigationTree.class);
	}

	/**
	 * Writes, then reloads through loadNavigationTree. Null input and write failures leave the
	 * current tree unchanged.
	 */
	public void saveNavigationTree(Context context, String navigationTree) {
		if(navigationTree != null)
			try {
				FileUtils.writeStringToFile(new File(context.getCacheDir(), "navigationTree.json"), navigationTree, "UTF-8");
				loadNavigationTree(context);
			} catch(IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Needs loadLanguages and loadNavigationTree to have run first, since it reads both languages
	 * and navigationTree.
	 */
	public List<TCINavigationTreeNode> getNavigationNodes() {
		return navigationTree.get(getLanguageCode());
	}

	/**
	 * A null sort falls back to name order, in the direction taken from the "all" section.
	 * Otherwise ascending picks the direction. The chosen field also becomes the section's default.
	 */
	public void setSortField(String tab, SORTING_FIELD sort, boolean ascending) {
		if(sort == null)
			sortFieldBySection.put(tab, TCIPoi.SORTING_FIELD.fromFieldName(SORTING_FIELD.NAME.field(), nameSortAscending));
		else
			sortFieldBySection.put(tab, TCIPoi.SORTING_FIELD.fromFieldName(sort.field(), ascending));

		// The stored, resolved value is passed on, so the default gets the same field and
		// direction. For example, setSortField("x", DISTANCE, false) makes descending distance the
		// default for "x" as well.
		setDefaultSortField(tab, sortFieldBySection.get(tab));
	}

	/**
	 * A null sort gives name order in the "all" direction. Otherwise the field is rebuilt with the
	 * direction reported by sort.asc().
	 */
	public void setDefaultSortField(String tab, SORTING_FIELD sort) {
		if(sort == null)
			defaultSortFieldBySection.put(tab, TCIPoi.SORTING_FIELD.fromFieldName(SORTING_FIELD.NAME.field(), nameSortAscending));
		else
			defaultSortFieldBySection.put(tab, TCIPoi.SORTING_FIELD.fromFieldName(sort.field(), sort.asc()));
	}

	/**
	 * Inserts NAME on first access so later calls see the same entry. After rebuildSection removes
	 * the entry, the default goes back to NAME until it is set again.
	 */
	public TCIPoi.SORTING_FIELD getDefaultSortField(String tab) {
		if(!defaultSortFieldBySection.containsKey(tab))
			defaultSortFieldBySection.put(tab, SORTING_FIELD.NAME);

		return defaultSortFieldBySection.get(tab);
	}

	/**
	 * Returns the live set, so callers add or remove switches in it directly. Changes last until
	 * rebuildSection replaces it.
	 */
	public Set<Section.Filter> getSelectedFilters(String tab) {
		if(!switchFilters.containsKey(tab))
			switchFilters.put(tab, new HashSet<Section.Filter>());

		return switchFilters.get(tab);
	}

	/**
	 * Returns the live map of filter to selected raw values. Callers change it in place.
	 */
	public Map<Section.Filter, Set<String>> getListFilterValues(String tab) {
		if(!listFilterValues.containsKey(tab))
			listFilterValues.put(tab, new HashMap<Section.Filter, Set<String>>());

		return listFilterValues.get(tab);
	}

	// Resets the per-section state and applies the filters' default values.
	public void rebuildSection(String tab) {
		// Dropping the sort entries makes getDefaultSortField fall back to NAME for this section.
		sortFieldBySection.remove(tab);
		defaultSortFieldBySection.remove(tab);
		sectionCache.remove(tab);

		selectedValueKeys.remove(tab);
		switchFilters.remove(tab);
		listFilterValues.remove(tab);

		// Fresh containers are put in place before the loop, so the get(tab) calls below never
		// return null.
		selectedValueKeys.put(tab, new HashSet<String>());
		switchFilters.put(tab, new HashSet<Section.Filter>());
		listFilterValues.put(tab, new HashMap<Section.Filter, Set<String>>());

		// An unknown tag makes getSection return null. The resulting exception is caught and
		// printed, which leaves the empty containers as the section's state.
		try {
			for (Section.Filter filter : getSection(tab).filters) {
				switch (filter.type) {
					case SLIDER:
					case SIMPLE_LIST:
					case DETAIL_LIST:
						// Each default value is stored twice: as a "name.value" key in
						// selectedValueKeys and as a raw value under the filter. For example, a
						// filter named "price" with default "price-1" adds key "price.price-1" and
						// raw value "price-1".
						if (filter.defaultValue != null) {
							Set<String> slVal = AppUtils.splitStrings(filter.defaultValue);

							if (slVal.size() > 0) {
								for (String v : slVal)
									selectedValueKeys.get(tab).add(Section.Filter.FilterValue.buildKey(filter, v));

								if (!listFilterValues.get(tab).containsKey(filter))
									listFilterValues.get(tab).put(filter, new HashSet<String>());

								listFilterValues.get(tab).get(filter).addAll(slVal);
							}
						}

						break;

					case SWITCH_ITEM:
						// Only the exact string "true" selects a switch. Switches are keyed by
						// their field, not by a "name.value" key.
						if (filter.defaultValue != null && filter.defaultValue.equals("true")) {
							selectedValueKeys.get(tab).add(filter.field);
							switchFilters.get(tab).add(filter);
						}
						break;
					default:
						break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works out the same defaults as rebuildSection into a new set and changes no stored state.
	 * Keys and raw values go into the same set, and a missing section gives an empty set.
	 */
	public Set<String> collectSelectedValues(String tab) {
		Set<String> set = new HashSet<String>();

		try {
			for (Section.Filter filter : getSection(tab).filters) {
				switch (filter.type) {
					case SLIDER:
					case SIMPLE_LIST:
					case DETAIL_LIST:
						if (filter.defaultValue != null) {
							Set<String> slVal = AppUtils.splitStrings(filter.defaultValue);

							if (slVal.size() > 0) {
								for (String v : slVal)
									set.add(Section.Filter.FilterValue.buildKey(filter, v));

								set.addAll(slVal);
							}
						}

						break;

					case SWITCH_ITEM:
						if (filter.defaultValue != null && filter.defaultValue.equals("true"))
							set.add(filter.field);
						break;
					default:
						break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return set;
	}

	/**
	 * The first language with defaultFlag wins. Because the map is a HashMap, which one is found
	 * first is not fixed when several are flagged. With none flagged, the first value is used. An
	 * empty map leaves defaultLanguage null.
	 */
	public void loadLanguages(Context context) {
		languages = Language.parseLanguages(ImageFileManager.readAssetText(context, "languages.json"));
		defaultLanguage = null;

		for(Language l : languages.values())
			if(l.defaultFlag) {
				defaultLanguage = l;
				break;
			}

		if(defaultLanguage == null && languages.size() > 0)
			try {
				defaultLanguage = languages.values().iterator().next();
			} catch(Exception e) {
				e.printStackTrace();
				// If picking fails, a bare Language with empty name and code is used so that
				// defaultLanguage is set.
				defaultLanguage = new Language();
			}
	}

	/**
	 * Example: with the device set to Italian and an enabled "it" entry, this returns "it". For a
	 * language that is absent or disabled, it returns the default language's code.
	 */
	public String getLanguageCode() {
		final String localeCode = Locale.getDefault().getLanguage();
		return (languages.containsKey(localeCode) && languages.get(localeCode).enabled?
				languages.get(localeCode):
				defaultLanguage).code;
	}

	/**
	 * Requires the tag maps to be loaded, because parsing the filters resolves each value against
	 * them.
	 */
	public void loadSections(Context context) {
		String config = ImageFileManager.readAssetText(context, "sections.json");
		sectionList = Section.parseSections(context, config);

		if(sectionsByTag == null)
			sectionsByTag = new LinkedHashMap<String, Section>();
		else
			sectionsByTag.clear();

		for(Section section : sectionList) {
			// The section is put into the map before rebuildSection, since rebuildSection finds it
			// through getSection.
			sectionsByTag.put(section.tag, section);
			rebuildSection(section.tag);
		}
	}

	/**
	 * Returns a new list, so sorting never reorders the map's values.
	 */
	public static List<TagItem> sortedTags(Map<String, TagItem> tags) {
		List<TagItem> sorted = new LinkedList<TagItem>(tags.values());
		Collections.sort(sorted, TagItem.COMPARE_FIELD_ORDER);
		return sorted;
	}

	// Returns the first value that is not an "allvalues" entry, or the input itself.
	private static String firstValidValue(String s) {
		// The split values are tried in order. If none qualifies, the original string is returned
		// and used as the key.
		for(String p : AppUtils.splitStrings(s))
			if(p != null && !p.contains("allvalues"))
				return p;

		return s;
	}

	/**
	 * Duplicate tags in the string produce duplicate list entries. An empty or null string returns
	 * an empty list.
	 */
	public static List<TagItem> resolveTags(Map<String, TagItem> tagMap, String tagsString, boolean skipForAllValues) {
		List<TagItem> list = new LinkedList<>();

		if(tagsString != null && tagsString.length() > 0) {
			// The pipe is escaped because split takes a regex, and a bare | would match the empty
			// string between characters.
			String[] parts = tagsString.split("\\|");

			for(String tag : parts)
				if((!skipForAllValues || tag == null || !tag.contains("allvalues")) && tagMap.get(tag) != null)
					list.add(tagMap.get(tag));

			Collections.sort(list, TagItem.COMPARE_FIELD_ORDER);
		}

		return list;
	}

	private AppConfig() {

	}

	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();

		return instance;
	}

	/**
	 * A null tab returns null without touching the map.
	 */
	public Section getSection(String tab) {
		return tab == null ? null : sectionsByTag.get(tab);
	}

	/**
	 * Falls back from the tab's section to the "all" section, then to the corporate color
	 * resource.
	 */
	public @ColorInt int getSectionColor(Context context, String tab) {
		if(tab != null && sectionsByTag.containsKey(tab))
			return sectionsByTag.get(tab).color;

		if(sectionsByTag.containsKey("all"))
			return sectionsByTag.get("all").color;

		return ContextCompat.getColor(context, R.color.corporate_color);
	}

	/**
	 * Same fallback as getSectionColor. Without either section it returns 0, which Android never
	 * uses as a resource id.
	 */
	public @DrawableRes int getMarkerUnselected(String tab) {
		if(tab != null && sectionsByTag.containsKey(tab))
			return sectionsByTag.get(tab).markerUnselected;

		if(sectionsByTag.containsKey("all"))
			return sectionsByTag.get("all").markerUnselected;

		return 0;
	}

	/**
	 * Same fallback as getMarkerUnselected, for the selected marker.
	 */
	public @DrawableRes int getMarkerSelected(String tab) {
		if(tab != null && sectionsByTag.containsKey(tab))
			return sectionsByTag.get(tab).markerSelected;

		if(sectionsByTag.containsKey("all"))
			return sectionsByTag.get("all").markerSelected;

		return 0;
	}

	public int splashImageResId;

	/**
	 * Field defaults apply only to bare instances; parsed languages overwrite all four fields.
	 */
	public static final class Language {
		public String name = "", code = "";
		public boolean enabled = true, defaultFlag = true;

		Language() {

		}


		/**
		 * Parsing stops at the first bad entry, such as a missing "enabled" flag, which fails when
		 * unboxed. Entries read before it are kept and returned.
		 */
		static Map<String, Language> parseLanguages(String languages) {
			Map<String, Language> list = new HashMap<>();


			try {
				Map<String, Object> root = JSONUtils.toMap(languages);

				if (root != null && root.containsKey("response"))
					for(Map<String, Object> language : (List<Map<String, Object>>) root.get("response")) {
						Language l = new Language();

						l.name = (String) language.get("name");
						l.code = (String) language.get("code");
						l.enabled = (boolean) language.get("enabled");
						l.defaultFlag = (boolean) language.get("default");

						list.put(l.code, l);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return list;
		}
	}

	/************************/
	/* Sections             */
	/************************/

	public List<Section> sectionList;
	/**
	 * Filled by parseFilters across all sections. It is never cleared, so a reload replaces
	 * entries with the same ID and keeps the others.
	 */
	public Map<Integer, Section.Filter> filtersById;

	public static final class Section extends TCILabeledOrderable {

		public Integer sectionId;
		public String name;
		public String tag;
		public @ColorInt int color;
		public @DrawableRes int markerUnselected;
		public @DrawableRes int markerSelected;

		public List<SortOption> sortOptions;
		public List<Filter> filters;

		/**
		 * Sections with a negative order are skipped. The result is sorted by order, and the "all"
		 * section also sets the singleton's name and distance sort directions.
		 */
		private static List<Section> parseSections(Context context, String sections) {
			List<Section> list = new LinkedList<>();

			try {
				Map<String, Object> root = JSONUtils.toMap(sections);

				if (root != null && root.containsKey("response"))
					for(Map<String, Object> section : (List<Map<String, Object>>) root.get("response")) {
						if(((int) section.get("order")) >= 0) {
							Section s = new Section();

							s.sectionId = (Integer) section.get("ID");
							s.name = (String) section.get("name");
							s.tag = (String) section.get("tag");
							// Color.parseColor throws on a malformed color. The catch below then
							// ends parsing, and only the sections already added are returned.
							s.color = Color.parseColor((String) section.get("color"));
							// getIdentifier returns 0 when no drawable has that name.
							s.markerUnselected = context.getResources().getIdentifier((String) section.get("marker_unselected"),
									"drawable", context.getPackageName());
							s.markerSelected = context.getResources().getIdentifier((String) section.get("marker_selected"),
									"drawable", context.getPackageName());
							s.order = ((int) section.get("order"));
							s.labels = ((Map<String, String>) section.get("label"));
							s.sortOptions = SortOption.parseSorting(context, (List<Map<String, Object>>) section.get("sorting"));
							s.filters = Filter.parseFilters(context, (List<Map<String, Object>>) section.get("filters"));

							list.add(s);

							// Only the "all" section's sort options set the directions used for
							// null-sort fallbacks.
							if(s.tag.equals("all")) {
								for (SortOption sortOption : s.sortOptions) {
									if (sortOption.field.equals("name"))
										AppConfig.getInstance().nameSortAscending = TCIPoi.SORTING_FIELD.fromFieldName(sortOption.field, sortOption.sortOrder).asc();

									if (sortOption.field.equals("distance"))
										AppConfig.getInstance().distanceSortAscending = TCIPoi.SORTING_FIELD.fromFieldName(sortOption.field, sortOption.sortOrder).asc();
								}
							}
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Collections.sort(list, COMPARE_FIELD_ORDER);
			return list;
		}

		/***********/
		/* Filters */
		/***********/

		public static final class Filter extends TCILabeledOrderable {
			/**
			 * Each code matches the "type" string in the sections JSON.
			 */
			public enum FilterType {
				UNDEFINED(""),
				SIMPLE_LIST("simple_list"),
				DETAIL_LIST("detail_list"),
				SLIDER("slider"),
				SWITCH_ITEM("switch");

				private String code;

				FilterType(String code) {
					this.code = code;
				}

				/**
				 * A null or unknown code gives UNDEFINED, which rebuildSection and
				 * collectSelectedValues skip.
				 */
				static FilterType fromCode(String code) {
					if(code != null)
						for(FilterType test : FilterType.values())
							if(test.code.equals(code))
								return test;

					return UNDEFINED;
				}
			}

			public static final class FilterValue extends TCILabeledOrderable {
				public Integer valueId;
				public String value;
				public AppConfig.TagItem tagItem;
				public int iconRes;

				/**
				 * Gives the same "name.value" key as the static overload; for example, filter
				 * "price" with value "price-2" gives "price.price-2".
				 */
				public String buildKey(Filter filter) {
					return String.format("%s.%s", filter.name, value);
				}

				public static String buildKey(Filter filter, String value) {
					return String.format("%s.%s", filter.name, value);
				}

				/**
				 * Reads the tag maps from the singleton, so they must be loaded before sections
				 * are parsed.
				 */
				static List<FilterValue> parseValues(Context context, List<Map<String, Object>> values) {
					AppConfig appConfig = AppConfig.getInstance();
					List<FilterValue> list = new LinkedList<>();

					try {
						if (values != null && values.size() > 0)
							for(Map<String, Object> value : values)
								if(((int) value.get("order")) >= 0) {
									FilterValue v = new FilterValue();

									v.valueId = (Integer) value.get("ID");
									v.order = (int) value.get("order");
									v.value = (String) value.get("value");
									v.iconRes = context.getResources().getIdentifier((String) value.get("icon_filter"),
											"drawable", context.getPackageName());

									// The value's prefix selects the tag map it belongs to
									if (v.value != null && v.value.length() > 0) {
										// A value with no known prefix, or missing from its map,
										// keeps a null tagItem.
										if (v.value.startsWith("ad-"))
											v.tagItem = appConfig.adTags.get(v.value);
										else if (v.value.startsWith("csn-"))
											v.tagItem = appConfig.csnTags.get(v.value);
										else if (v.value.startsWith("day-"))
											v.tagItem = appConfig.dayTags.get(v.value);
										else if (v.value.startsWith("price-"))
											v.tagItem = appConfig.priceTags.get(v.value);
										else if (v.value.startsWith("prz-"))
											v.tagItem = appConfig.prizeTags.get(v.value);
										else if (v.value.startsWith("rateflt-"))
											v.tagItem = appConfig.rateFilterTags.get(v.value);
										else if (v.value.startsWith("rate-"))
											v.tagItem = appConfig.rateTags.get(v.value);
										else if (v.value.startsWith("rot-"))
											v.tagItem = appConfig.routeTypeTags.get(v.value);
										else if (v.value.startsWith("svc-"))
											v.tagItem = appConfig.serviceTags.get(v.value);
										else if (v.value.startsWith("st-"))
											v.tagItem = appConfig.subtypeTags.get(v.value);
										else if (v.value.startsWith("tag-"))
											v.tagItem = appConfig.tagTags.get(v.value);
									}

									// Only values backed by a tag item are kept, and they show
									// that tag's labels.
									if(v.tagItem != null) {
										v.labels = v.tagItem.labels;
										list.add(v);
									}
								}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Collections.sort(list, COMPARE_FIELD_ORDER);
					return list;
				}
			}


			public Integer filterId;
			public String name;
			public String field;
			public FilterType type;
			public String selection;
			public List<FilterValue> values;
			public Map<String, Object> query;
			public String defaultValue;

			/**
			 * Filled on the first getVisibleValues call and reused after that.
			 */
			private List<FilterValue> visibleValues;

			// Values that match at least one POI, plus the "allvalues" entries
			public List<FilterValue> getVisibleValues() {
				// Worked out once, so later changes to values or to the repository are not
				// reflected.
				if(visibleValues == null) {
					visibleValues = new LinkedList<>();

					if(values != null)
						for(FilterValue value : values) {

							if (ManifestRepository.getInstance().hasPoiLike(field, value.value) || value.buildKey(this).contains("allvalues")) {
								visibleValues.add(value);
							}

						}
				}

				return visibleValues;
			}

			/**
			 * Besides returning the sorted list, each parsed filter is registered in the
			 * singleton's filtersById.
			 */
			static List<Filter> parseFilters(Context context, List<Map<String, Object>> filters) {
				List<Filter> list = new LinkedList<>();

				try {
					if(filters != null && filters.size() > 0) {
						AppConfig appConfig = AppConfig.getInstance();

						for (Map<String, Object> filter : filters)
							if (((int) filter.get("order")) >= 0) {
								Filter f = new Filter();

								f.filterId = (Integer) filter.get("ID");
								f.name = (String) filter.get("name");
								f.order = (int) filter.get("order");
								f.field = (String) filter.get("field");
								f.type = FilterType.fromCode((String) filter.get("type"));
								f.selection = (String) filter.get("selection");
								f.labels = ((Map<String, String>) filter.get("label"));
								f.values = FilterValue.parseValues(context, (List<Map<String, Object>>) filter.get("values"));
								f.query = (Map<String, Object>) filter.get("query");
								f.defaultValue = (String) filter.get("default");

								list.add(f);

								// Created on first use, so filtersById stays null until some
								// filter is parsed.
								if (appConfig.filtersById == null)
									appConfig.filtersById = new HashMap<>();

								appConfig.filtersById.put(f.filterId, f);
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Collections.sort(list, COMPARE_FIELD_ORDER);
				return list;
			}
		}

		/*********************/
		/* Sorting           */
		/*********************/

		public static final class SortOption extends TCILabeledOrderable {
			public Integer sortId;
			public String name;
			public String sortOrder;

			public int iconRes;
			public String field;

			/**
			 * Skips entries with a negative order. sortOrder keeps the raw string, which
			 * SORTING_FIELD.fromFieldName turns into a direction.
			 */
			static List<SortOption> parseSorting(Context context, List<Map<String, Object>> sorting) {
				List<SortOption> list = new LinkedList<>();

				try {
					if (sorting != null && sorting.size() > 0)
						for (Map<String, Object> sortItem : sorting)
							if (((int) sortItem.get("order")) >= 0) {
								SortOption so = new SortOption();

								so.sortId = (Integer) sortItem.get("ID");
								so.name = (String) sortItem.get("name");
								so.order = (int) sortItem.get("order");
								so.sortOrder = (String) sortItem.get("sort_order");
								so.iconRes = context.getResources().getIdentifier((String) sortItem.get("icon"),
										"drawable", context.getPackageName());
								so.field = (String) sortItem.get("field");
								so.labels = ((Map<String, String>) sortItem.get("label"));

								list.add(so);
							}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Collections.sort(list, COMPARE_FIELD_ORDER);
				return list;
			}
		}
	}

	public Map<String, TagItem> adTags;
	public Map<String, TagItem> csnTags;
	public Map<String, TagItem> dayTags;
	public Map<String, TagItem> priceTags;
	public Map<String, TagItem> prizeTags;
	public Map<String, TagItem> rateFilterTags;
	public Map<String, TagItem> rateTags;
	public Map<String, TagItem> routeTypeTags;
	public Map<String, TagItem> serviceTags;
	public Map<String, TagItem> subtypeTags;
	public Map<String, TagItem> tagTags;

	/**
	 * Per-section state keyed by section tag. rebuildSection removes and resets these entries, so
	 * each must be assigned before loadSections.
	 */
	public Map<String, SORTING_FIELD> sortFieldBySection;
	public Map<String, SORTING_FIELD> defaultSortFieldBySection;
	/**
	 * Only removed in rebuildSection in this class.
	 */
	public Map<String, Section> sectionCache;
	/**
	 * Holds "name.value" keys for list filters and field names for switches.
	 */
	public Map<String, Set<String>> selectedValueKeys;
	public Map<String, Set<Section.Filter>> switchFilters;
	public Map<String, Map<Section.Filter, Set<String>>> listFilterValues;

	/*********************/
	/* Tags              */
	/*********************/

	public static final class TagItem extends TCILabeledOrderable {
		public int enabledIconRes;
		public int disabledIconRes;

		/**
		 * Returns the raw Map type, so callers assign it to the typed tag-map fields unchecked.
		 */
		public static Map parseTags(Context context, String tagsAsString) {
			return parseTagMap(context, tagsAsString);
		}

		/**
		 * Keyed by the "tag" string. Entries with a negative order are skipped, and a repeated tag
		 * replaces the earlier one.
		 */
		private static Map<String, TagItem> parseTagMap(Context context, String tagsAsString) {
			Map<String, TagItem> tagMap = new HashMap<>();

			try {
				Map<String, Object> root = JSONUtils.toMap(tagsAsString);

				if (root != null && root.containsKey("response"))
					for (Map<String, Object> item : (List<Map<String, Object>>) root.get("response"))
						if (((int) item.get("order")) >= 0) {
							TagItem tag = new TagItem();

							tag.labels = (Map<String, String>) item.get("label");
							tag.enabledIconRes = context.getResources().getIdentifier((String) item.get("icon_enabled"),
									"drawable", context.getPackageName());

							tag.disabledIconRes = context.getResources().getIdentifier((String) item.get("icon_disabled"),
									"drawable", context.getPackageName());
							tag.order = (int) item.get("order");

							// An exception on a bad entry ends the loop, and the tags parsed so
							// far are kept.
							tagMap.put((String) item.get("tag"), tag);
						}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return tagMap;
		}
	}
}
