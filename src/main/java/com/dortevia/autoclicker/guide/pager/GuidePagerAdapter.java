/*
 * ViewPager adapter that inflates one guide page per Guide and fills its title, contents, subtitle
 * and image. The page views are the keys the pager tracks, so instantiateItem and destroyItem add
 * and remove them on the container directly. New items are only stored. Callers must then call
 * refresh so the pager recounts.
 */
package com.dortevia.autoclicker.guide.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.guide.Guide;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter implements GuideContract.GuidePagerRefresher, GuideContract.GuidePagerView {

    private List<Guide> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position must be below getCount(), or get() throws.
        Guide guide = items.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.guide_page, container, false);
        ((TextView) page.findViewById(R.id.tv_guide_title)).setText(guide.getTitle());
        ((TextView) page.findViewById(R.id.tv_guide_contents)).setText(guide.getContents());
        ((TextView) page.findViewById(R.id.tv_guide_subtitle)).setText(guide.getSubtitle());
        ((ImageView) page.findViewById(R.id.iv_guide_image)).setImageResource(guide.getImageId());
        // The adapter adds its own page to the container, and destroyItem removes it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setItems(List<Guide> items) {
        // The list is stored as given, with no copy. Changes show up only after refresh().
        this.items = items;
    }

    @Override
    public Guide getItem(int position) {
        // Throws for a position outside the list, as List.get does.
        return items.get(position);
    }

    @Override
    public void refresh() {
        // Makes the pager re-read getCount and redraw after setItems.
        notifyDataSetChanged();
    }
}
