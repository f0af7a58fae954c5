/*
 * Shows the map legend as a one-column scrolling list filled by LegendListAdapter. The list lives
 * in the nested LegendFragment, which this activity hosts full screen through start();
 * addFragmentTo embeds the same fragment in another activity's container instead. On tablets the
 * fragment hides its app bar. On phones the fragment builds a toolbar with a title and a back
 * arrow.
 */
package com.selsaria.tci.ui.legend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.ui.legend.adapters.LegendListAdapter;

import unnamed.BaseMessageFragment;
import unnamed.ViewStyler;

/**
 * Activity used to display the legend.
 *
 */
public class LegendActivity extends TCIBaseActivity {
    /**
     * The returned layout must contain R.id.main_container, because onCreate adds the fragment
     * into that view.
     */
    @Override
    protected final int getLayoutId() {
        return R.layout.common_fragment_container_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The legend UI lives entirely in LegendFragment. This activity only hosts it full screen;
        // a recreated activity gets it back from the fragment manager.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, LegendFragment.newInstance()).commit();
    }

    /**
     * Each call adds a new fragment to the given container, so the caller must call it only once
     * per container. The container needs a view id, since the transaction targets
     * container.getId().
     */
    public static void addFragmentTo(TCIBaseActivity parent, ViewGroup container){
        parent.getSupportFragmentManager().beginTransaction().add(container.getId(), LegendFragment.newInstance()).commit();
    }

    public static void start(@NonNull Context context) {
        final Intent intent = new Intent(context, LegendActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds the list view on each onCreateView and keeps the list, its layout manager and its
     * adapter in fields.
     */
    public static final class LegendFragment extends BaseMessageFragment {

        protected RecyclerView recyclerView;

        protected StaggeredGridLayoutManager layoutManager;

        protected LegendListAdapter adapter;

        public static LegendFragment newInstance() {
            final LegendFragment fragment = new LegendFragment();
            return fragment;
        }

        @Nullable
        @Override
        public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.common_recyclerview_appbar, container, false);
            // isTablet comes from the base fragment. When it is true the whole app bar is removed
            // and no toolbar content is built.
            if(isTablet){
                view.findViewById(R.id.app_bar_layout).setVisibility(View.GONE);
            }else{
                // show title
                ((TextView) view.findViewById(R.id.toolbar_title)).setText(R.string.toolbar_title_legend);

                // back button(close button)
                ViewGroup leftContainer = (ViewGroup) view.findViewById(R.id.toolbar_left_container);
                ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().onBackPressed();
                            }
                        });

                // make space to the right of center
                ViewGroup rightContainer = (ViewGroup) view.findViewById(R.id.toolbar_right_container);
                // The padding view balances the back button on the left, so the title stays
                // centred.
                ViewStyler.addPaddingView(rightContainer);
            }

            recyclerView = ViewStyler.tintEdgeEffects((RecyclerView) view.findViewById(R.id.recycler_view));

            // A staggered grid with one vertical span lays the items out as a plain vertical list.
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter is built from the RecyclerView's context, not the fragment's, so it has
            // a context even before the fragment reaches later lifecycle stages.
            adapter = new LegendListAdapter(recyclerView.getContext());
            recyclerView.setAdapter(adapter);

            return view;
        }
    }
}
