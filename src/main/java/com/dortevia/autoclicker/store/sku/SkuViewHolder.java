/*
 * Holds the views of one store row and reports taps on its state button, with the row's current
 * adapter position, to the listener. findViewById returns null for ids missing from the inflated
 * layout, so the click handler is attached only when the button was found.
 */
package com.dortevia.autoclicker.store.sku;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.R;

public final class SkuViewHolder extends RecyclerView.ViewHolder {

    public final ImageView iconView;
    public TextView titleView;
    public TextView priceView;
    public TextView descriptionView;
    public Button stateButton;

    public SkuViewHolder(View view, final OnSkuClickListener listener) {
        super(view);
        titleView = view.findViewById(R.id.title);
        priceView = view.findViewById(R.id.price);
        descriptionView = view.findViewById(R.id.description);
        iconView = view.findViewById(R.id.sku_icon);
        stateButton = view.findViewById(R.id.state_button);
        if (stateButton != null) {
            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, so it follows
                    // later changes to the list.
                    listener.onSkuClicked(getAdapterPosition());
                }
            });
        }
    }

    public interface OnSkuClickListener {
        void onSkuClicked(int position);
    }
}
