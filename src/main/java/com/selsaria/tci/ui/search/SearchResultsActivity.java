/*
 * Hosts a SearchFragment in list mode for one navigation node and adds toolbar buttons that
 * forward to it. start packs the node's title, section and where-clauses (as a JSON string) into
 * the intent, and onCreate passes them to the fragment on first creation. The fragment can report
 * a title and a result count back through setSubtitle. It is held through a WeakReference, so each
 * forward, including activity results, first checks both the reference and its target.
 */
package com.selsaria.tci.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.SearchFragment;
import unnamed.ViewStyler;

public class SearchResultsActivity extends TCIBaseActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.search_results_activity;
    }

    /**
     * Either view may be null, and that part is then skipped. A count of exactly 1 picks the
     * singular string; 0 and anything above 1 pick the plural, with the count passed as a string
     * argument.
     */
    public final void setSubtitle(String title, int count) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (subtitleView != null) {
            subtitleView.setText(getString(count == 1 ? R.string.search_results_singular: R.string.search_results_plural, String.valueOf(count)));
        }
    }

    protected WeakReference<SearchFragment> fragmentRef;

    protected TextView subtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subtitle view is looked up only here, so a setSubtitle call made before this line
        // skips it.
        subtitleView = ViewStyler.applyTypeface((TextView) findViewById(R.id.toolbar_subtitle), ViewStyler.FontSlot.custom1);

        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchResultsActivity.this.onBackPressed();
                    }
                });
        ViewStyler.addPaddingView(leftContainer);

        ViewStyler.addImageButton(rightContainer, R.drawable.ic_toolbar_filters, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Filters and search belong to the fragment; if the reference is unset or
                        // its fragment is gone, a tap does nothing.
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().openFilters();
                        }
                    }
                });
        ViewStyler.addImageButton(rightContainer, R.drawable.ic_search_white_24dp, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().openSearch();
                        }
                    }
                });

        // A recreated activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState != null) {
            fragmentRef = new WeakReference<>((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_page_container));
            return;
        }
        fragmentRef = new WeakReference<>(SearchFragment.newInstance(
                getIntent().getStringExtra("ACTIVITY_EXTRA_SECTION"),
                SearchFragment.FilterMode.LIST,
                getIntent().getStringExtra("ACTIVITY_EXTRA_TITLE"),
                getIntent().getStringExtra("ACTIVITY_EXTRA_VALUES_STRING")
        ));
        // The fragment is added only on first creation, so a restored activity does not stack a
        // second copy in the container.
        getSupportFragmentManager().beginTransaction().add(R.id.search_page_container, fragmentRef.get()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, and the fragment decides which results it handles.
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wraps whatever getWhereClauses returns in a JSONObject and sends its text form as the values
     * extra.
     */
    public static void start(@NonNull Context context, TCINavigationTreeNode node, String section) {
        context.startActivity(new Intent(context, SearchResultsActivity.class)
                .putExtra("ACTIVITY_EXTRA_TITLE", node.title)
                .putExtra("ACTIVITY_EXTRA_SECTION", section)
                .putExtra("ACTIVITY_EXTRA_VALUES_STRING", new JSONObject(node.getWhereClauses()).toString()));
    }
}
