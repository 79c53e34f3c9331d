/*
 * Retained store fragment that loads in-app product details and shows them in a RecyclerView. It
 * needs both its view and a BillingController. Whichever of onCreateView and attachCallback comes
 * second starts loadSkus, so either order works. The loaded Sku list is this fragment's state, and
 * SkuAdapter reads it back through the SkuProvider methods.
 */
package com.dortevia.autoclicker.billing.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.billing.BillingController;
import com.dortevia.autoclicker.store.sku.Sku;
import com.dortevia.autoclicker.store.sku.SkuAdapter;
import com.dortevia.autoclicker.store.sku.SkuProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The store screen. It lists the products once both its view and the billing manager are ready.
 */
public class SubFragment extends Fragment implements SkuProvider {

    private final List<Sku> skus = new ArrayList<>();
    private BillingController billing;
    private RecyclerView skuList;

    /**
     * Kept across a recreated activity, with the billing manager it was handed, as MainFragment is.
     */
    public SubFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sub_frag, container, false);
        skuList = rootView.findViewById(R.id.rv_sku_list);
        skuList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The view is ready, but the products load only if attachCallback already ran.
        if (billing != null) loadSkus();
        return rootView;
    }

    public boolean isShown() {
        return isAdded();
    }

    public void attachCallback(BillingController billing) {
        this.billing = billing;
        // The controller is set, but the products load only if the view already exists.
        if (skuList != null) loadSkus();
    }

    public void refresh() {
        // Does nothing until a load response has set the adapter.
        if (skuList != null && skuList.getAdapter() != null) skuList.getAdapter().notifyDataSetChanged();
    }

    private void loadSkus() {
        // The adapter is built before the query, so its registry can supply the product ids. It is
        // attached only when the response arrives.
        final SkuAdapter adapter = new SkuAdapter(this, billing);
        List<String> skuIds = adapter.getRegistry().findKeysByType(BillingClient.SkuType.INAPP);
        billing.getSelectionState().querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // A repeat load, such as a new view for the retained fragment, replaces the list
                // instead of adding to it.
                skus.clear();
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) skus.add(new Sku(details, 1));
                }
                // The adapter is set even when the query failed, so the list then shows zero rows.
                // The skuList field is read at response time, so the current view gets the
                // adapter.
                skuList.setAdapter(adapter);
            }
        });
    }

    @Override
    public Sku getSku(int position) {
        // Out-of-range positions give null instead of throwing, so the adapter must handle a null
        // Sku.
        return position >= 0 && position < skus.size() ? skus.get(position) : null;
    }

    @Override
    public int getSkuCount() {
        return skus.size();
    }
}
