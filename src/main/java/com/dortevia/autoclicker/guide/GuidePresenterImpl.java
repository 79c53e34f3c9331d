/*
 * Drives the guide view. start loads the guide pages through GuideLoaderSingleton, records how
 * many there are, hands them to the pager adapter and refreshes the view. Pager events then become
 * indicator, button and background updates. pageCount stays 0 until loading finishes, so indicator
 * and button logic depends on the pages having loaded. setAdapter must be called before start,
 * because onGuidesLoaded and onPageScrolled use pageAdapter.
 */
package com.dortevia.autoclicker.guide;

import com.google.common.base.Preconditions;
import com.dortevia.autoclicker.data.guide.Guide;
import com.dortevia.autoclicker.data.guide.source.GuideLoader;
import com.dortevia.autoclicker.data.guide.source.GuideLoaderSingleton;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.guide.pager.GuidePagerAdapter;

import java.util.List;
import java.util.Objects;

public class GuidePresenterImpl implements GuideContract.GuidePresenter {

    private final GuideContract.GuideView view;
    private final GuideLoaderSingleton repository;
    private final PrefsStore prefs;
    private int pageCount;
    private com.dortevia.autoclicker.guide.pager.GuideContract.GuidePagerView pageAdapter;

    /**
     * The constructor registers itself with the view, so creating the object is enough to wire it.
     * prefs is not null-checked and is used only by onFinishClicked.
     */
    public GuidePresenterImpl(GuideLoaderSingleton repo, PrefsStore store, GuideContract.GuideView gView) {
        repository = Preconditions.checkNotNull(repo, "guidesRepository cannot be null");
        prefs = store;
        view = Preconditions.checkNotNull(gView, "guidesView cannot be null!");

        view.setPresenter(this);
    }

    private void onGuidesLoaded(List<Guide> items) {

        // The page count drives the indicator count, the last-page test and the bounds checks
        // below.
        pageCount = items.size();

        pageAdapter.setItems(items);
        view.refreshPages();
    }


    @Override
    public void start() {
        loadGuides();
    }

    @Override
    public void onPageScrolled(float positionOffset, int position) {
        Guide current = pageAdapter.getItem(position);


        // Every page except the last blends toward the next page's background; the last page
        // blends its color with itself, so its color stays fixed. With 3 pages, position 1 blends
        // pages 1 and 2, and position 2 keeps page 2's color.
        if (position < pageCount - 1) {
            Guide next = pageAdapter.getItem(position + 1);

            view.updateBackgroundColor(positionOffset, current.getBackgroundId(), next.getBackgroundId());
        } else
            view.updateBackgroundColor(positionOffset, current.getBackgroundId(), current.getBackgroundId());
    }

    @Override
    public void onPageSelected(int position) {

        // Adds one dot per page, with only the dot at position selected. With pageCount 3 and
        // position 0 it adds selected, unselected, unselected. Dots are only appended here, never
        // removed.
        for (int i = 0; i < pageCount; i++) {
            if (i == position)
                view.addSelectedIndicator();
            else
                view.addUnselectedIndicator();
        }

    }

    @Override
    public void onPageChanged(int lastPosition, int position) {

        // Positions past the last page are ignored; with pageCount 0 every position is, so nothing
        // changes before loading.
        if (position > pageCount - 1) {
            return;
        }

        // When the page did not change, only the select step runs.
        if (lastPosition != position)
            view.deselectIndicator(lastPosition);


        view.selectIndicator(position);

        // With 4 pages, position 3 shows done and positions 0 to 2 show next.
        if (position == pageCount - 1)
            view.showDoneButton();
        else
            view.showNextButton();
    }

    @Override
    public void setAdapter(GuidePagerAdapter pager) {
        pageAdapter = pager;
    }

    @Override
    public void onFinishClicked() {
        // Writes only while the flag is still set, so later finishes make no write.
        if (prefs.isFirstRun())
            prefs.clearFirstRun();
    }

    @Override
    public void onNextClicked(int position) {
        // position + 1 is passed as it is; ViewPager's setCurrentItem clamps an index past the end
        // to the last page. With 3 pages, position 2 asks for 3 and the pager stays on page 2.
        if (position <= pageCount - 1)
            view.setCurrentPage(position + 1);
    }

    public void loadGuides() {

        // The cast ties this presenter to GuideFragment, and the fragment must have a context when
        // loadGuides runs, or requireNonNull throws.
        repository.loadGuides(new GuideLoader.Callback() {
            @Override
            public void onGuidesLoaded(List<Guide> items) {

                // A result that arrives after the fragment is no longer added is dropped, so no
                // update reaches a detached view.
                if (!view.isActive()) {
                    return;
                }

                GuidePresenterImpl.this.onGuidesLoaded(items);
            }
        }, Objects.requireNonNull(((GuideFragment) view).getContext()).getApplicationContext());

    }
}
