/*
 * Lets the user pick a content section, a sort order and filter values, then stores those choices
 * in the shared AppConfig singleton. start() keeps the POI list in a static field and launches the
 * screen. onCreate copies the section's saved selection keys into the local selectedValues set.
 * populateSections builds the section switches, and their listeners call populateSortOptions and
 * populateFilterOptions to rebuild the sort icons and filter rows inside one container. Each
 * filter control edits selectedValues and usually calls refreshResults to show a live result
 * count. The edited keys and the chosen section are written back to AppConfig only by
 * applyAndFinish.
 */
package com.selsaria.tci.ui.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.AppConfig.Section;
import unnamed.AppUtils;
import unnamed.ListViewHolders.TextHeaderViewHolder;
import unnamed.PermissionHelper;
import unnamed.SearchFragment;
import unnamed.ViewStyler;

public class FiltersActivity extends TCIBaseActivity {
	//region Properties

	protected int corporateColor;
	protected int backgroundColor;

	/**
	 * Section tag taken from the launching intent; it is the key for every AppConfig map this
	 * screen reads and writes.
	 */
	protected String section;

	/**
	 * Section whose sort and filter options are shown. It is set by the section switches or by
	 * populateSections, and applyAndFinish stores it in sectionCache.
	 */
	protected AppConfig.Section selectedSection;
	/**
	 * Filters of the section currently shown, refilled on every populateFilterOptions call; both
	 * applyAndFinish and the result count look only at these filters.
	 */
	protected List<AppConfig.Section.Filter> filterOptions;
	/**
	 * Working copy of the selection keys: filter.field for switch filters, and
	 * FilterValue.buildKey(filter) for list, detail and slider values.
	 */
	protected Set<String> selectedValues;

	protected ViewGroup container;

	protected TCIPoi.SORTING_FIELD sortingField;

	/**
	 * Row of the section tagged "all"; it is rechecked whenever the selected section's switch is
	 * turned off.
	 */
	protected View allSwitch;
	protected View sortHeader;
	/**
	 * Inner icon row under the sort header; while it is null, populateSortOptions creates the
	 * header and row instead of clearing them.
	 */
	protected ViewGroup sortContainer;
	protected View filterHeader;
	/**
	 * Outer list of filter rows; while it is null, populateFilterOptions creates the header and
	 * list instead of clearing them.
	 */
	protected ViewGroup filterContainer;

	/**
	 * Detail row and filter whose detail screen is open, kept so onActivityResult knows which
	 * summary to refresh; both are cleared after use.
	 */
	protected View selectedView;
	protected AppConfig.Section.Filter selectedOption;

	//endregion

	//region Methods

	@Override
	protected final int getLayoutId() {
		return R.layout.filters_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AppConfig cfg = AppConfig.getInstance();

		corporateColor = ContextCompat.getColor(this, R.color.corporate_color);
		backgroundColor = ContextCompat.getColor(this, R.color.background);

		// Nulling the containers makes the first populate calls add their headers to the
		// container.
		allSwitch = null;
		sortContainer = null;
		filterContainer = null;
		selectedView = null;
		selectedOption = null;

		section = getIntent().getStringExtra("ACTIVITY_EXTRA_SECTION");
		sortingField = cfg.getDefaultSortField(section);

		// Restores the section last saved by applyAndFinish for this tag, so populateSections can
		// check its switch again.
		selectedSection = cfg.sectionCache.get(section);

		filterOptions = new LinkedList<>();

		// Ensures a saved set exists so the copy below has something to wrap. The copy keeps edits
		// off the saved set until the check button applies them.
		if (!cfg.selectedValueKeys.containsKey(section)) {
			cfg.selectedValueKeys.put(section, new HashSet<>());
		}

		selectedValues = new HashSet<>(cfg.selectedValueKeys.get(section));

		setTitle(R.string.toolbar_title_filters);

		ViewStyler.addImageButton(
				leftContainer,
				R.drawable.ic_arrow_back_white_24dp,
				R.color.toolbar_icons
		).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ViewStyler.addImageButton(
				rightContainer,
				R.drawable.ic_check_white_24dp,
				R.color.toolbar_icons
		).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyAndFinish();
			}
		});

		container = (ViewGroup) findViewById(R.id.filters_main_container);

		ViewStyler.applyTypeface(
				(TextView) findViewById(R.id.filters_btn_reset),
				ViewStyler.FontSlot.custom1
		).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilters();
			}
		});

		// Runs last because the populate methods need container and the colors set above.
		populateSections();
	}

	/**
	 * Restores the sort field from sortFieldBySection, defaulting to NAME, takes the selection
	 * keys from collectSelectedValues, and then rebuilds every row from scratch.
	 */
	protected final void resetFilters() {
		final AppConfig cfg = AppConfig.getInstance();

		if (!cfg.sortFieldBySection.containsKey(section)) {
			cfg.sortFieldBySection.put(section, TCIPoi.SORTING_FIELD.NAME);
		}

		sortingField = cfg.sortFieldBySection.get(section);
		// Cleared so populateSections checks the "all" switch, unless there are exactly two
		// sections or the intent's tag matches a section.
		selectedSection = null;

		selectedValues = new HashSet<>(AppConfig.getInstance()
				.collectSelectedValues(section));

		// Views are removed and the container fields nulled together, so the populate methods add
		// fresh headers instead of clearing detached ones.
		container.removeAllViews();
		sortContainer = null;
		filterContainer = null;
		allSwitch = null;

		populateSections();
		refreshResults();
	}

	/**
	 * Picks the section to show. With exactly two sections, or when the intent's tag matches a
	 * section, no selector is drawn and that section's options are built directly. Otherwise one
	 * switch row is added per section, and the saved section's row, or the "all" row, is checked
	 * through setSwitchChecked. When that switch changes state, its listener draws the options.
	 */
	private void populateSections() {
		final AppConfig cfg = AppConfig.getInstance();

		final List<AppConfig.Section> sections = cfg.sectionList;
		// Filled during the loop and read later by the listeners to uncheck every other row; the
		// listeners fire only after the final setSwitchChecked, when every slot is filled.
		final View[] listItems = new View[sections.size()];

		if (sections.size() == 2) {
			// There's only one content section apart from the "all" section,
			//  so we don't draw the selector.
			selectedSection = sections.get(1);
			populateSortOptions(selectedSection.sortOptions);
			populateFilterOptions(selectedSection.filters);

			return;
		} else if (section != null && section.length() > 0) {
			for (AppConfig.Section a : sections) {
				if (section.equals(a.tag)) {
					selectedSection = a;

					populateSortOptions(selectedSection.sortOptions);
					populateFilterOptions(selectedSection.filters);

					return;
				}
			}
		}

		TextHeaderViewHolder showHeader = TextHeaderViewHolder.create(container)
				.setHorizontalPadding(
						container.getResources()
								.getDimensionPixelSize(R.dimen.common_padding_xl)
				);

		showHeader.setLabelResource(R.string.filters_show_header_label);
		container.addView(showHeader.itemView);

		View selectedItemView = null;

		for (int i = 0, s = sections.size(); i < s; i++) {
			//<editor-fold desc="Creation and initialization">
			final AppConfig.Section a = sections.get(i);
			final View item = LayoutInflater.from(container.getContext())
					.inflate(
							R.layout.filters_switch_item,
							container,
							false
					);

			if (a.tag.equals("all")) {
				allSwitch = item;
			}

			ViewStyler.applyTypeface(
					(TextView) item.findViewById(R.id.filters_list_item_label),
					ViewStyler.FontSlot.custom1
			).setText(a.getLabel());
			//</editor-fold>

			//<editor-fold desc="Interaction handlers">
			((SwitchCompat) item.findViewById(R.id.filters_list_item_switch))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// selectedSection is set before the other rows are unchecked. Their
							// listeners then run with isChecked false, and because they are no
							// longer the selected section they do nothing, which gives
							// radio-button behaviour.
							if (isChecked) {
								selectedSection = a;

								for (View v : listItems) {
									if (v != item) {
										setSwitchChecked(v, false);
									}
								}

								populateSortOptions(a.sortOptions);
								populateFilterOptions(a.filters);
							} else if (a == selectedSection) {
								setSwitchChecked(allSwitch, true);
							}
						}
					});

			// Clicking anywhere on the row toggles its switch, so the whole row acts as the
			// control.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SwitchCompat) item.findViewById(R.id.filters_list_item_switch))
							.setChecked(
									!((SwitchCompat) item.findViewById(R.id.filters_list_item_switch))
											.isChecked()
							);
				}
			});
			//</editor-fold>

			//<editor-fold desc="Post init">
			listItems[i] = item;
			container.addView(item);

			// Remembers the row of the previously saved section so it can be checked after the
			// loop.
			if (a == selectedSection) {
				selectedItemView = item;
			}
			//</editor-fold>
		}

		setSwitchChecked(
				selectedItemView == null
						? allSwitch
						: selectedItemView,
				true
		);
	}

	/**
	 * Builds one icon per sort option. The header and icon row are reused after the first call,
	 * and the header is hidden when the section has no sort options.
	 */
	protected final void populateSortOptions(List<Section.SortOption> sortOptions) {
		if (sortContainer == null) {
			TextHeaderViewHolder sortByHeader = TextHeaderViewHolder
					.create(container)
					.setHorizontalPadding(
							container.getResources()
									.getDimensionPixelSize(R.dimen.common_padding_xl)
					);

			sortByHeader.setLabelResource(R.string.filters_sort_by_header_label);
			sortHeader = sortByHeader.itemView;
			container.addView(sortHeader);

			ViewGroup c = (ViewGroup) LayoutInflater.from(container.getContext())
					.inflate(
							R.layout.filters_simple_list_container,
							container,
							false
					);

			container.addView(c);
			sortContainer = (ViewGroup) c.findViewById(R.id.filters_simple_list_container);
		} else {
			sortContainer.removeAllViews();
		}

		if (sortOptions != null && sortOptions.size() > 0) {
			sortHeader.setVisibility(View.VISIBLE);
			// Tracks whether any option matches the current sortingField, so a section-specific
			// default can be forced below.
			boolean hasSelection = false;

			for (final Section.SortOption sortOption : sortOptions) {
				ImageView item = (ImageView) LayoutInflater.from(sortContainer.getContext())
						.inflate(
								R.layout.filters_simple_list_item,
								sortContainer,
								false
						);

				item.setImageResource(sortOption.iconRes);

				// An icon is highlighted when its field and order map to the same SORTING_FIELD as
				// the current sort.
				styleSortItem(
						item,
						TCIPoi.SORTING_FIELD
								.fromFieldName(sortOption.field, sortOption.sortOrder)
								.equals(sortingField),
						corporateColor,
						backgroundColor
				);

				sortContainer.addView(item);

				if (!hasSelection) {
					hasSelection = TCIPoi.SORTING_FIELD
							.fromFieldName(sortOption.field, sortOption.sortOrder)
							.equals(sortingField);
				}

				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Distance sorting is refused unless the launcher enabled it; the message
						// shown depends on whether coarse location permission is granted.
						if (sortOption.field.equals("distance")
								&& !getIntent().getBooleanExtra(
								"ACTIVITY_EXTRA_DISTANCE_SORT_ENABLED",
								false
						)) {
							if (!PermissionHelper.hasCoarseLocationPermission(FiltersActivity.this)) {
								PermissionHelper.showPermissionDeniedDialog(FiltersActivity.this);
							} else {
								showMessageRes(R.string.common_location_unavailable, true);
							}
						} else {
							// Clicking the active option does nothing. Otherwise every icon is
							// reset to unselected and the clicked one is highlighted.
							if (!TCIPoi.SORTING_FIELD.fromFieldName(
									sortOption.field,
									sortOption.sortOrder
							).equals(sortingField)) {
								sortingField = TCIPoi.SORTING_FIELD.fromFieldName(
										sortOption.field,
										sortOption.sortOrder
								);

								for (int i = 0; i < sortContainer.getChildCount(); i++) {
									styleSortItem(
											sortContainer.getChildAt(i),
											false,
											corporateColor,
											backgroundColor
									);
								}

								styleSortItem(v, true, corporateColor, backgroundColor);
							}
						}
					}
				});
			}

			// When no option matches the current sort, the first icon is clicked so that
			// sortingField moves to a value this section offers.
			if (!hasSelection) {
				try {
					sortContainer.getChildAt(0).performClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// The emptied icon row stays in place; only the header is hidden.
			sortHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the filter rows for one section. Each filter adds a detail row, an icon row, a
	 * slider or a switch, according to its type, and every control edits selectedValues.
	 * filterOptions is replaced by this list, so later key collection sees only the filters shown.
	 */
	protected final void populateFilterOptions(List<Section.Filter> filters) {
		if (filterContainer == null) {
			TextHeaderViewHolder filterByHeader = TextHeaderViewHolder
					.create(container)
					.setHorizontalPadding(
							container.getResources()
									.getDimensionPixelSize(R.dimen.common_padding_xl)
					);

			filterByHeader.setLabelResource(R.string.filters_filter_by_header_label);
			filterHeader = filterByHeader.itemView;
			container.addView(filterHeader);

			ViewGroup c = (ViewGroup) LayoutInflater.from(container.getContext())
					.inflate(
							R.layout.filters_list_container,
							container,
							false
					);

			container.addView(c);
			filterContainer = c;
		} else {
			filterContainer.removeAllViews();
		}

		// Cleared even when the new section has no filters, so filters from the previous section
		// no longer count.
		filterOptions.clear();

		if (filters != null && filters.size() > 0) {
			filterOptions.addAll(filters);
			filterHeader.setVisibility(View.VISIBLE);

			for (final Section.Filter filter : filters) {
				switch (filter.type) {
					case DETAIL_LIST: {
						addDetailOption(filter);
						break;
					}

					case SIMPLE_LIST: {
						// The local name shadows the field: this.filterContainer is the outer
						// list, and after the reassignment below the local variable is the inner
						// icon row.
						ViewGroup filterContainer = (ViewGroup) LayoutInflater
								.from(this.filterContainer.getContext())
								.inflate(
										R.layout.filters_simple_list_container,
										this.filterContainer,
										false
								);

						ViewStyler.applyTypeface(
								(TextView) filterContainer.findViewById(R.id.filters_list_item_label),
								ViewStyler.FontSlot.custom1
						).setText(filter.getLabel());

						filterContainer.findViewById(R.id.filters_list_item_label)
								.setVisibility(View.VISIBLE);

						this.filterContainer.addView(filterContainer);
						filterContainer = (ViewGroup) filterContainer
								.findViewById(R.id.filters_simple_list_container);

						for (final Section.Filter.FilterValue filterValue : filter.values) {
							ImageView item = (ImageView) LayoutInflater.from(filterContainer.getContext())
									.inflate(
											R.layout.filters_simple_list_item,
											filterContainer,
											false
									);

							item.setImageResource(filterValue.iconRes);

							styleSortItem(
									item,
									selectedValues.contains(filterValue.buildKey(filter)),
									corporateColor,
									backgroundColor
							);

							item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each icon toggles its own key independently, so several
									// values of one list filter can be selected at once.
									if (selectedValues.contains(filterValue.buildKey(filter))) {
										selectedValues.remove(filterValue.buildKey(filter));
										styleSortItem(v, false, corporateColor, backgroundColor);
									} else {
										selectedValues.add(filterValue.buildKey(filter));
										styleSortItem(v, true, corporateColor, backgroundColor);
									}

									refreshResults();
								}
							});

							filterContainer.addView(item);
						}

						break;
					}

					case SLIDER: {
						// A slider needs at least one value, because the label and progress below
						// index into filter.values.
						if (filter.values != null && filter.values.size() > 0) {
							View slider = LayoutInflater.from(this.filterContainer.getContext())
									.inflate(
											R.layout.filters_slider_item,
											this.filterContainer,
											false
									);

							ViewStyler.applyTypeface(
									(TextView) slider.findViewById(R.id.filters_list_item_label),
									ViewStyler.FontSlot.custom1
							).setText(filter.getLabel());

							final TextView valueView = ViewStyler.applyTypeface(
									(TextView) slider.findViewById(R.id.filters_list_item_value),
									ViewStyler.FontSlot.custom1
							);

							valueView.setText(filter.values.get(0).getLabel());

							this.filterContainer.addView(slider);

							final AppCompatSeekBar seekbar = (AppCompatSeekBar) slider
									.findViewById(R.id.filters_list_item_seekbar);

							((LinearLayout.LayoutParams) seekbar.getLayoutParams()).weight =
									(filter.values.size() - 1) * 2;

							// Values sit 100 progress units apart. With 4 values the maximum is
							// 300, and the positions 0, 100, 200 and 300 map to values 0 to 3.
							seekbar.setMax((filter.values.size() - 1) * 100);
							seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
									// Shows the nearest value while dragging: progress 149 rounds
									// to 1.49, giving value 1, and progress 151 rounds to value 2.
									valueView.setText(filter.values.get(
											Math.round(progress / 100.0F)
									).getLabel());
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
									// Empty
								}

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									// Snaps the thumb to the nearest value position when released,
									// for example from 240 to 200.
									seekBar.setProgress(
											Math.round(seekBar.getProgress() / 100.0F) * 100
									);

									// Removes every key of this slider first, so at most one of
									// its values stays selected.
									for (Section.Filter.FilterValue filterValue : filter.values) {
										selectedValues.remove(filterValue.buildKey(filter));
									}

									final String key = filter.values.get(
											Math.round(seekBar.getProgress() / 100.0F)
									).buildKey(filter);

									// The "price-0" key is not added, so at that position none of
									// this slider's values are selected and it adds no value
									// filter.
									if (!key.equals(Section.Filter.FilterValue.buildKey(filter, "price-0"))) {
										selectedValues.add(key);
									}

									refreshResults();
								}
							});

							//<editor-fold desc="Seek bar steps container">
							ViewGroup stepsContainer = (ViewGroup) slider.findViewById(
									R.id.filters_list_item_seekbar_steps_container
							);

							stepsContainer.removeAllViews();
							//</editor-fold>

							//<editor-fold desc="Seek bar labels container">
							ViewGroup labelsContainer = (ViewGroup) slider.findViewById(
									R.id.filters_list_item_seekbar_steps_labels_container
							);

							labelsContainer.removeAllViews();
							//</editor-fold>

							//<editor-fold desc="Steps/labels">
							int selectedProgress = 0;
							int i = 0;

							for (Section.Filter.FilterValue filterValue : filter.values) {
								if (selectedValues.contains(filterValue.buildKey(filter))) {
									// If several of the slider's keys are in the set, the last one
									// in value order sets the position.
									selectedProgress = i * 100;
								}

								// Inflated with attachToRoot true, so each step indicator is added
								// straight into the steps container.
								LayoutInflater.from(stepsContainer.getContext())
										.inflate(
												R.layout.common_seekbar_step_indicator_medium,
												stepsContainer,
												true
										);

								TextView labelView = (TextView) LayoutInflater.from(labelsContainer.getContext())
										.inflate(
												R.layout.common_seekbar_step_label,
												labelsContainer,
												false
										);

								labelView = ViewStyler.applyTypeface(
										labelView,
										ViewStyler.FontSlot.custom1
								);

								labelsContainer.addView(labelView);

								labelView.setText(filterValue.getLabel());

								i++;
							}

							// Set after the listener is attached so that onProgressChanged shows
							// the label of the restored value. selectedProgress is the progress of
							// the last selected value, or 0 if none is selected.
							// onStopTrackingTouch does not fire here, so no result refresh
							// happens.
							seekbar.setProgress(selectedProgress);
							//</editor-fold>
						}

						break;
					}

					// A switch filter uses its bare field name as the key rather than a built
					// value key, which is how applyAndFinish recognizes it.
					case SWITCH_ITEM: {
						final View item = LayoutInflater.from(filterContainer.getContext())
								.inflate(
										R.layout.filters_switch_item,
										filterContainer,
										false
								);

						ViewStyler.applyTypeface(
								(TextView) item.findViewById(R.id.filters_list_item_label),
								ViewStyler.FontSlot.custom1
						).setText(filter.getLabel());

						filterContainer.addView(item);

						((SwitchCompat) item.findViewById(R.id.filters_list_item_switch))
								.setChecked(selectedValues.contains(filter.field));

						((SwitchCompat) item.findViewById(R.id.filters_list_item_switch))
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										if (isChecked) {
											selectedValues.add(filter.field);
										} else {
											selectedValues.remove(filter.field);
										}

										refreshResults();
									}
								});

						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((SwitchCompat) v.findViewById(R.id.filters_list_item_switch))
										.setChecked(
												!((SwitchCompat) v.findViewById(R.id.filters_list_item_switch))
														.isChecked()
										);
							}
						});

						break;
					}
				}
			}
		} else {
			filterHeader.setVisibility(View.GONE);
		}
	}

	//<editor-fold desc="Interaction utilities">
	protected void addDetailOption(final Section.Filter filter) {
		final View item = LayoutInflater.from(filterContainer.getContext())
				.inflate(
						R.layout.filters_detail_list_item,
						filterContainer,
						false
				);

		ViewStyler.applyTypeface(
				(TextView) item.findViewById(R.id.filters_list_item_label),
				ViewStyler.FontSlot.custom1
		).setText(filter.getLabel());

		ViewStyler.applyTypeface(
				(TextView) item.findViewById(R.id.filters_list_item_action_label),
				ViewStyler.FontSlot.custom1
		);

		((ImageView) item.findViewById(R.id.filters_list_item_arrow))
				.setColorFilter(
						ContextCompat.getColor(this, R.color.text_color_light_low)
				);

		filterContainer.addView(item);

		updateDetailSummary(item, filter);

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedView = item;
				selectedOption = filter;

				// Double.MIN_VALUE is the default passed when the intent carries no coordinates.
				FiltersDetailListActivity.start(
						FiltersActivity.this,
						section,
						filter,
						selectedValues,
						selectedSection,
						filterOptions,
						getIntent().getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"),
						getIntent().getDoubleExtra(
								"ACTIVITY_EXTRA_SEARCH_LATITUDE",
								Double.MIN_VALUE
						),
						getIntent().getDoubleExtra(
								"ACTIVITY_EXTRA_SEARCH_LONGITUDE",
								Double.MIN_VALUE
						)
				);
			}
		});
	}

	/**
	 * Writes the labels of this filter's selected values into the row, in value order and joined
	 * with commas, such as "A, B". When no value is selected, the row shows the select prompt.
	 */
	protected final void updateDetailSummary(View detailListItemView, AppConfig.Section.Filter option) {
		ViewGroup sideActionContainer = (ViewGroup) detailListItemView.findViewById(
				R.id.filters_list_item_action_container
		);

		// The side action area is emptied and hidden each time, so repeated updates do not stack
		// views.
		sideActionContainer.removeAllViews();
		sideActionContainer.setVisibility(View.GONE);

		((TextView) detailListItemView.findViewById(R.id.filters_list_item_action_label))
				.setText(R.string.filters_action_select);

		detailListItemView.findViewById(R.id.filters_list_item_action_label).setVisibility(View.VISIBLE);

		String label = null;

		for (Section.Filter.FilterValue filterValue : option.values) {
			if (selectedValues.contains(filterValue.buildKey(option))) {
				if (label != null && label.length() > 0) {
					label = String.format(
							"%s, %s",
							label,
							filterValue.getLabel()
					);
				} else {
					label = filterValue.getLabel();
				}
			}
		}

		if (label != null && label.length() > 0) {
			((TextView) detailListItemView.findViewById(R.id.filters_list_item_action_label))
					.setText(label);
		}
	}
	//</editor-fold>

	protected final void applyAndFinish() {
		// Saves the sort field, the section and the selection keys under this section's tag. It
		// then turns the keys into switch filters and per-filter value sets for AppConfig and
		// returns RESULT_OK.
		final AppConfig cfg = AppConfig.getInstance();

		cfg.setDefaultSortField(section, sortingField);
		cfg.sectionCache.put(section, selectedSection);

		if (!cfg.selectedValueKeys.containsKey(section)) {
			cfg.selectedValueKeys.put(section, new HashSet<>());
		} else {
			// The existing set is cleared in place rather than replaced, so any code holding that
			// set sees the new contents.
			cfg.selectedValueKeys.get(section).clear();
		}

		if (selectedValues != null) {
			cfg.selectedValueKeys.get(section).addAll(selectedValues);
		}

		final Set<Section.Filter> switchFilters = new LinkedHashSet<>();
		final Map<Section.Filter, Set<String>> valueFilters = new LinkedHashMap<>();

		// A filter whose field key is selected counts as a switch filter, and its values are not
		// examined. Otherwise the raw value of each selected key joins that filter's set; for
		// example, selected keys for values "a" and "b" of one filter give {filter: {a, b}}.
		for (Section.Filter filter : filterOptions) {
			if (selectedValues.contains(filter.field)) {
				switchFilters.add(filter);
			} else if (filter.values != null) {
				for (Section.Filter.FilterValue value : filter.values) {
					if (selectedValues.contains(value.buildKey(filter))) {
						if (!valueFilters.containsKey(filter)) {
							valueFilters.put(filter, new HashSet<String>());
						}

						valueFilters.get(filter).add(value.value);
					}
				}
			}
		}

		// For a concrete section, a synthetic filter on the field "section" limits results to that
		// tag; "all" and "search" add no such limit.
		if (!selectedSection.tag.equals("all")
				&& !selectedSection.tag.equals("search")) {
			Section.Filter sectionFilter = new Section.Filter();

			sectionFilter.field = "section";

			Set<String> sectionValues = new HashSet<>();
			sectionValues.add(selectedSection.tag);

			valueFilters.put(sectionFilter, sectionValues);
		}

		// Cleared and refilled in place, like selectedValueKeys above.
		if (!cfg.switchFilters.containsKey(section)) {
			cfg.switchFilters.put(section, new HashSet<>());
		} else {
			cfg.switchFilters.get(section).clear();
		}

		cfg.switchFilters.get(section).addAll(switchFilters);

		if (!cfg.listFilterValues.containsKey(section)) {
			cfg.listFilterValues.put(section, new HashMap<>());
		} else {
			cfg.listFilterValues.get(section).clear();
		}

		cfg.listFilterValues.get(section).putAll(valueFilters);

		setResult(Activity.RESULT_OK);
		finish();
	}

	//<editor-fold desc="Static utility methods">
	protected static void styleSortItem(
			View v,
			boolean selected,
			int corporateColor,
			int backgroundColor
	) {
		// Selected icons swap the colors: the tint becomes the background color on the selected
		// drawable, and unselected icons use the corporate tint.
		if (v instanceof ImageView) {
			((ImageView) v).setColorFilter(selected ? backgroundColor : corporateColor);
			v.setBackgroundResource(
					selected
							? R.drawable.filters_simple_list_item_selected_selector
							: R.drawable.filters_simple_list_item_unselected_selector
			);
		}
	}

	/**
	 * Does nothing when the row is null or has no SwitchCompat, so callers may pass allSwitch
	 * before it exists.
	 */
	protected static void setSwitchChecked(View listItem, boolean checked) {
		View switchView = listItem == null
				? null
				: listItem.findViewById(R.id.filters_list_item_switch);

		if (switchView != null && switchView instanceof SwitchCompat) {
			((SwitchCompat) switchView).setChecked(checked);
		}
	}
	//</editor-fold>

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 115: request code of the detail list screen
		if (requestCode == 115 && resultCode == RESULT_OK) {
			// Removals are applied before additions, so a key that appears in both strings ends up
			// selected.
			if (selectedView != null && selectedOption != null) {
				String removeValuesStr = data == null
						? null
						: data.getStringExtra("ACTIVITY_EXTRA_VALUES_REMOVE_STRING");

				if (removeValuesStr != null && removeValuesStr.length() > 0) {
					selectedValues.removeAll(AppUtils.splitStrings(removeValuesStr));
				}

				String values = data == null
						? null
						: data.getStringExtra("ACTIVITY_EXTRA_VALUES_STRING");

				if (values != null && values.length() > 0) {
					selectedValues.addAll(AppUtils.splitStrings(values));
				}

				updateDetailSummary(selectedView, selectedOption);

				// Cleared so a later result without a pending row cannot update a stale summary.
				selectedView = null;
				selectedOption = null;
			}
		}
	}

	/**
	 * Copy of the POIs passed to start(); it is static so updateResultCount can reach it without
	 * an instance.
	 */
	protected static List<TCIPoi> allPois;
	/**
	 * Reused list that holds the POIs left after the active filters are applied.
	 */
	protected static List<TCIPoi> filteredPois;

	/**
	 * Counts matches for the current working selection without saving anything.
	 */
	protected void refreshResults() {
		updateResultCount(this, selectedSection, filterOptions, selectedValues);
	}

	protected static void updateResultCount(
			TCIBaseActivity activity,
			Section section,
			List<AppConfig.Section.Filter> filterOptions,
			Set<String> selectedValues
	) {
		// Does nothing unless the lookahead resource flag is on and every input is present. Each
		// control therefore calls this freely.
		if (activity == null
				|| !activity.getResources().getBoolean(R.bool.cfg_filters_results_lookahead_enabled)
				|| section == null
				|| filterOptions == null
				|| selectedValues == null) {
			return;
		}

		//<editor-fold desc="Collect active filters/values">
		Set<AppConfig.Section.Filter> switchFilters = new HashSet<>();
		Map<AppConfig.Section.Filter, Set<String>> valueFilters = new HashMap<>();

		for (AppConfig.Section.Filter filter : filterOptions) {
			if (selectedValues.contains(filter.field)) {
				switchFilters.add(filter);
			} else if (filter.values != null) {
				for (AppConfig.Section.Filter.FilterValue value : filter.values) {
					if (selectedValues.contains(value.buildKey(filter))) {
						if (!valueFilters.containsKey(filter)) {
							valueFilters.put(filter, new HashSet<String>());
						}

						valueFilters.get(filter).add(value.value);
					}
				}
			}
		}

		if (!section.tag.equals("all")
				&& !section.tag.equals("search")) {
			AppConfig.Section.Filter sectionFilter = new AppConfig.Section.Filter();

			sectionFilter.field = "section";

			Set<String> sectionValues = new HashSet<>();
			sectionValues.add(section.tag);

			valueFilters.put(sectionFilter, sectionValues);
		}

		// The list is reused and emptied, so with no POIs the count is taken over an empty list.
		if (filteredPois == null) {
			filteredPois = new ArrayList<>();
		} else {
			filteredPois.clear();
		}

		// Switch filters are applied first, then the value filters are applied to what remains;
		// copies of both collections are passed.
		if (allPois != null && allPois.size() > 0) {
			filteredPois.addAll(
					TCIPoi.applyStringFilters(
							TCIPoi.applyBooleanFilters(
									allPois,
									new ArrayList<>(switchFilters)
							),
							new HashMap<>(valueFilters)
					)
			);
		}
		//</editor-fold>

		int count = SearchFragment.countResults(
				activity,
				filteredPois,
				activity.getIntent().getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"),
				activity.getIntent().getDoubleExtra(
						"ACTIVITY_EXTRA_SEARCH_LATITUDE",
						Double.MIN_VALUE
				),
				activity.getIntent().getDoubleExtra(
						"ACTIVITY_EXTRA_SEARCH_LONGITUDE",
						Double.MIN_VALUE
				)
		);

		// The singular text is used only when the count is exactly 1; zero and larger counts use
		// the plural.
		activity.showMessage(
				activity.getString(
						count == 1
								? R.string.search_results_singular
								: R.string.search_results_plural,
						String.valueOf(count)
				),
				true
		);
	}

	//endregion

	//region Static methods

	public static void start(
			@NonNull Activity parentActivity,
			boolean sortByDistanceEnabled,
			List<TCIPoi> pois,
			String section,
			String query,
			double latitude,
			double longitude
	) {
		// Copied so later changes to the caller's list do not alter the result counts.
		allPois = pois == null ? null : new ArrayList<>(pois);

		Intent filtersIntent = new Intent(parentActivity, FiltersActivity.class)
				.putExtra("ACTIVITY_EXTRA_DISTANCE_SORT_ENABLED", sortByDistanceEnabled)
				.putExtra("ACTIVITY_EXTRA_SECTION", section)
				.putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", query)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", latitude)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", longitude);

		// Request code 114 identifies this screen to the caller's onActivityResult.
		parentActivity.startActivityForResult(filtersIntent, 114);
	}

	//endregion
}
