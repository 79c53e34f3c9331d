/*
 * Pairs the guide screen's view and presenter interfaces. The presenter receives pager events and
 * button clicks and decides which of the view's page, indicator, button and background calls to
 * make.
 */
package com.dortevia.autoclicker.guide;

import com.dortevia.autoclicker.BasePresenter;
import com.dortevia.autoclicker.BaseView;
import com.dortevia.autoclicker.guide.pager.GuidePagerAdapter;

public class GuideContract {

    interface GuideView extends BaseView<GuidePresenter> {

        /**
         * Blends colorFrom into colorTo by positionOffset, which runs from 0 to 1; both colors are
         * color resource ids, not ARGB values.
         */
        void updateBackgroundColor(float positionOffset, int colorFrom, int colorTo);

        void deselectIndicator(int position);

        void setCurrentPage(int position);

        void selectIndicator(int position);

        void showNextButton();

        void addSelectedIndicator();

        void addUnselectedIndicator();

        void refreshPages();

        void showDoneButton();
    }

    interface GuidePresenter extends BasePresenter {

        void onPageScrolled(float positionOffset, int position);

        void onPageSelected(int position);

        /**
         * lastPosition is the page selected before this change, so the presenter can deselect its
         * indicator.
         */
        void onPageChanged(int lastPosition, int position);

        void setAdapter(GuidePagerAdapter pager);

        void onFinishClicked();

        /**
         * position is the page currently shown; the presenter decides whether to advance.
         */
        void onNextClicked(int position);
    }


}
