/*
 * Reports a clicked item together with the adapter it came from.
 */
package com.dortevia.autoclicker.callback;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.data.item.Item;

public interface OnItemClickListener {

    void onItemClick(RecyclerView.Adapter<?> adapter, Item selectedItem);
}
