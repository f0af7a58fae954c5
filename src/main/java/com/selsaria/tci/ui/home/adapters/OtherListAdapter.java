/*
 * The constructor builds the rows through refresh. refresh puts the account rows first, then every
 * enum constant declared after BTN_LOGOUT, in declaration order, so the order of the enum is the
 * order on screen. Each bound row gets a click listener that forwards its Item to the subclass's
 * onItemClicked. The card row's title does not come from the enum but from cardTitleRes, which
 * refresh sets from the current user.
 */
package com.selsaria.tci.ui.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ViewStyler;

/**
 * Rows of the Other page. The account rows follow the sign-in state: login when signed out, card
 * and logout when signed in. Subclasses handle the clicks.
 */
public abstract class OtherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Declaration order matters. The three account items must stay first, because refresh adds
     * every constant after BTN_LOGOUT as a fixed row.
     */
    public enum Item {
        BTN_LOGIN(R.string.home_other_list_item_login),
        BTN_TCI_CARD(R.string.home_other_list_item_tci_card_unlinked),
        BTN_LOGOUT(R.string.home_other_list_item_logout),
        BTN_LEGEND(R.string.toolbar_title_legend),
        BTN_RECCOMENDED(R.string.home_other_list_item_recommended),
        BTN_JOIN_TOURING(R.string.home_other_list_item_join),
        BTN_UPDATE(R.string.home_other_list_item_update),
        BTN_TUTORIAL(R.string.home_other_list_item_tutorial),
        BTN_TERMS_AND_CONDITIONS(R.string.toolbar_title_terms_and_conditions),
        BTN_PRIVACY(R.string.toolbar_title_privacy),
        BTN_HELP(R.string.home_other_list_item_help),
        BTN_RATE(R.string.home_other_list_item_rate),
        BTN_CREDITS(R.string.toolbar_title_credits);

        public final int titleRes;

        Item(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    protected List<Item> items = new LinkedList<>();
    /**
     * Title shown for BTN_TCI_CARD. It starts as the unlinked text and only refresh changes it,
     * and only while signed in, so after sign-out it keeps its last value while the card row is
     * hidden.
     */
    protected int cardTitleRes = Item.BTN_TCI_CARD.titleRes;

    public OtherListAdapter(Context context) {
        refresh(context);
    }

    public abstract void onItemClicked(Item item);

    /**
     * Rebuilds the rows from the sign-in state; the caller notifies the change.
     */
    public final void refresh(Context context) {
        items.clear();
        // Signed in, the rows are card, logout and the ten fixed rows, 12 in all. Signed out, they
        // are login plus the same ten, 11 rows.
        if (AccountManager.isLoggedIn(context)) {
            items.add(Item.BTN_TCI_CARD);
            items.add(Item.BTN_LOGOUT);
            // The linked title needs both a current user and a card holder; any other case falls
            // back to the unlinked text.
            cardTitleRes = AccountManager.getCurrentUser(context) != null && AccountManager.UserInfo.hasCardHolder() ?
                    R.string.home_other_list_item_tci_card_linked : R.string.home_other_list_item_tci_card_unlinked;
        } else {
            items.add(Item.BTN_LOGIN);
        }
        for (Item item : Item.values()) {
            // Comparing ordinals skips the three account items, which were handled above.
            if (item.ordinal() > Item.BTN_LOGOUT.ordinal()) {
                items.add(item);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section, parent, false);
        // Every row uses the same layout, so one view type serves all rows.
        ViewStyler.applyTypeface((TextView) view.findViewById(R.id.list_item_label), ViewStyler.FontSlot.custom1);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. Child views
        // are looked up again at bind time.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Item item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.list_item_label))
                .setText(item == Item.BTN_TCI_CARD ? cardTitleRes : item.titleRes);
        // Only the last row hides its divider. With 11 rows, position 10 has none.
        holder.itemView.findViewById(R.id.list_item_divider).setVisibility(position < items.size() - 1 ? View.VISIBLE : View.GONE);
        // The listener is replaced at each bind, so a recycled view reports the item it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
