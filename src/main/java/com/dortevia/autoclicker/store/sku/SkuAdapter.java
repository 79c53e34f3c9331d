/*
 * Adapts a SkuProvider list to RecyclerView rows and turns button taps into purchases. Rows of
 * view type 0 use the header layout and get only a title. Other rows are also bound by the
 * SkuRegistry item that matches the SKU id. Titles have their parenthesized part removed before
 * display.
 */
package com.dortevia.autoclicker.store.sku;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> implements SkuViewHolder.OnSkuClickListener {

    private final SkuProvider provider;
    private final SkuRegistry registry;

    public SkuAdapter(SkuProvider provider, com.dortevia.autoclicker.billing.BillingController billing) {
        this.provider = provider;
        this.registry = new SkuRegistry(billing);
    }

    private String stripParenthesized(String title) {
        // The match is greedy and DOTALL lets it span line breaks. "Coffee (Extra)" becomes
        // "Coffee " with the trailing space kept. "A (x) B (y)" loses everything from the first (
        // to the last ), leaving "A ".
        Pattern r = Pattern.compile("\\(.+\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher m = r.matcher(title);
        return m.replaceAll("");
    }

    public final SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_details_row_header, parent, false);
            return new SkuViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_details_row, parent, false);
            return new SkuViewHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        bindViewHolder(provider.getSku(position), holder);
    }

    @Override
    public int getItemViewType(int position) {
        return provider.getSku(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return provider.getSkuCount();
    }

    public SkuRegistry getRegistry() {
        return registry;
    }

    @Override
    public void onSkuClicked(int position) {
        Sku sku = provider.getSku(position);
        if (sku != null) {
            registry.purchase(sku);
        }
    }

    public void bindViewHolder(Sku sku, SkuViewHolder viewHolder) {
        if (sku != null) {
            String normalized = stripParenthesized(sku.getTitle());
            viewHolder.titleView.setText(normalized);
            // Header rows have no registry entry, so only non-header rows reach the registry.
            if (sku.getViewType() != 0) {
                registry.bindView(sku, viewHolder);
            }
        }
    }
}
