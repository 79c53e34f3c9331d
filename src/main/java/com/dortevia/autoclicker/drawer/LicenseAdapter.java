package com.dortevia.autoclicker.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.license.App;

import java.util.ArrayList;
import java.util.List;

public class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<App> items = new ArrayList<>();
    private Context context;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createLicenseViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder licenseViewHolder, int i) {
        bindLicense(licenseViewHolder, i);
    }

    /**
     * The underlined text and the browser intent both come from app.getLink(), so the shown link
     * and the opened address match; the span covers the whole string.
     */
    public void bindLicense(LicenseViewHolder holder, int position) {

        final App app = items.get(position);
        holder.titleView.setText(app.getTitle());

        final SpannableString content = new SpannableString(app.getLink());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        holder.linkView.setText(content);
        holder.copyrightView.setText(app.getCopyright());
        holder.typeView.setText(app.getType());

        // A new listener on each bind replaces the one left by the previous item on a recycled
        // holder, so a tap opens the link of the app now shown.
        holder.linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink()));
                context.startActivity(browserIntent);
            }
        });
    }


    public LicenseViewHolder createLicenseViewHolder(ViewGroup parent, int position) {
        // Every new holder overwrites this with the same parent's context.
        this.context = parent.getContext();
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.license_item, parent, false);
        return new LicenseViewHolder(listItem);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show up after
     * refresh().
     */
    public void setItems(List<App> items) {
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    class LicenseViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView linkView;
        public TextView copyrightView;
        public TextView typeView;

        public LicenseViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_license_title);
            linkView = view.findViewById(R.id.tv_license_link);
            copyrightView = view.findViewById(R.id.tv_license_copyright);
            typeView = view.findViewById(R.id.tv_license_type);


        }


    }
}
