/*
 * Binds a list of saved items to rows that each show a name and a start button, and passes every
 * start tap, with the tapped item, to a single listener. The owner passes in the list with
 * setItems, then calls setSortLabel and applySort to move the labelled item to the top and redraw.
 * setButtonStates and setButtonsVisible store the button state in fields that every bind reads, so
 * each call redraws all rows to keep them matched to the screen's own button.
 */
package com.dortevia.autoclicker.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.callback.OnItemClickListener;
import com.dortevia.autoclicker.data.item.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved profiles, the one named by the sort label first and marked. Each row's start button
 * shows only while the start button of the screen does, tinted the same way.
 */
public class SavedItemsAdapter extends RecyclerView.Adapter<SavedItemsAdapter.SavedItemViewHolder>
        implements AdapterContracts.SortableView {

    /**
     * Used only to resolve color resources while binding.
     */
    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before setItems is called.
     */
    private List<Item> items = new ArrayList<>();
    private OnItemClickListener clickListener;
    private String sortLabel;
    /**
     * Hidden buttons use INVISIBLE rather than GONE, so rows keep their layout when the buttons
     * come and go.
     */
    private boolean buttonsVisible = false;
    /**
     * inserted and enforced pick the button tint. Both true gives deep orange, inserted alone
     * gives amber, and anything else gives the primary text color.
     */
    private boolean inserted = false;
    private boolean enforced = false;

    public SavedItemsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SavedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_item_row, parent, false);
        return new SavedItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(SavedItemViewHolder holder, int position) {
        final Item item = items.get(position);
        holder.nameView.setText(item.getName());
        // A null sort label matches no name, so no row is marked.
        holder.nameView.setTextColor(context.getColor(item.getName().equals(sortLabel) ? R.color.secondaryColor : R.color.textColorPrimary));
        holder.startButton.setVisibility(buttonsVisible ? View.VISIBLE : View.INVISIBLE);
        holder.startButton.setColorFilter(context.getColor(inserted ? (enforced ? R.color.deep_orange : R.color.amber) : R.color.textColorPrimary));
        // The listener is read when the tap happens, so a listener set after binding still
        // receives it. With no listener set, the tap does nothing.
        holder.startButton.setOnClickListener(view -> {
            if (clickListener != null) clickListener.onItemClick(this, item);
        });
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the caller's list; applySort redraws.
     */
    public void setItems(List<Item> items) {
        // applySort reorders this same list in place, so the caller's list changes too.
        this.items = items;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setButtonStates(boolean visible, boolean isInserted, boolean isEnforced) {
        buttonsVisible = visible;
        inserted = isInserted;
        enforced = isEnforced;
        notifyDataSetChanged();
    }

    public void setButtonsVisible(boolean visible) {
        buttonsVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public void setSortLabel(String label) {
        sortLabel = label;
    }

    @Override
    public void applySort() {
        for (int i = 0; i < items.size(); i++) {
            // Only the first matching name moves. The items before it shift down one place and the
            // rest keep their order, e.g. [A, B, C] with label C becomes [C, A, B].
            if (items.get(i).getName().equals(sortLabel)) {
                items.add(0, items.remove(i));
                break;
            }
        }
        // Redraws even when no name matches, so a changed label still clears the old mark.
        notifyDataSetChanged();
    }

    /**
     * Looks up the two views once per row, so binding does not search the layout again.
     */
    static class SavedItemViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final ImageButton startButton;

        SavedItemViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_saved_item_name);
            startButton = view.findViewById(R.id.ib_saved_item_start);
        }
    }
}
