/*
 * Groups the two roles of the guide pager: taking a list of pages, reading one back, and
 * redrawing.
 */
package com.dortevia.autoclicker.guide.pager;

import com.dortevia.autoclicker.data.guide.Guide;

import java.util.List;

public class GuideContract {

    public interface GuidePagerRefresher {
        void refresh();
    }

    public interface GuidePagerView {
        void setItems(List<Guide> items);

        Guide getItem(int position);
    }
}
