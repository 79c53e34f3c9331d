/*
 * Shows the guide as a ViewPager with skip, next and done buttons and a row of dot indicators.
 * Pager events and clicks go to the presenter, which calls back into the view methods here.
 * onCreate makes the GuidePagerAdapter, and onCreateView binds the views, gives the adapter to
 * both pager and presenter, starts the presenter and asks it to draw the indicators for startPage.
 * The presenter must be set through setPresenter before onCreateView runs. Color lookups and
 * finishing the activity need the context held between onAttach and onDetach.
 */
package com.dortevia.autoclicker.guide;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.guide.pager.GuidePagerAdapter;
import com.dortevia.autoclicker.util.DevLog;

import java.util.Objects;

public class GuideFragment extends Fragment implements View.OnClickListener, GuideContract.GuideView {

    /**
     * Set in onAttach and cleared in onDetach; the requireNonNull calls throw if it is used
     * outside that window.
     */
    private Context context;
    /**
     * Created anew with each view in onCreateView.
     */
    private ArgbEvaluator argbEvaluator;
    private ViewPager viewPager;
    private Button skipButton;
    private Button doneButton;
    private ImageButton nextButton;
    private LinearLayout indicatorLayout;
    /**
     * Typed as the pager refresher for refreshPages, but cast to GuidePagerAdapter for the pager
     * and the presenter, so it must remain a GuidePagerAdapter.
     */
    private com.dortevia.autoclicker.guide.pager.GuideContract.GuidePagerRefresher adapter;
    private GuideContract.GuidePresenter presenter;
    /**
     * Last page reported by onPageSelected, passed to the presenter as the previous position;
     * starts at 0.
     */
    private int currentPage;
    /**
     * Starts at 0; onCreateView passes it to onPageSelected to choose which initial dot is drawn
     * selected.
     */
    private int startPage;
    /**
     * Set through newInstance: true when the guide was opened from the menu.
     */
    private boolean fromMenu;

    /**
     * Each argument is a View visibility constant; a view is changed only when its current
     * visibility differs.
     */
    private void setButtonVisibility(int skip, int done, int next) {
        if (skipButton.getVisibility() != skip)
            skipButton.setVisibility(skip);
        if (doneButton.getVisibility() != done)
            doneButton.setVisibility(done);
        if (nextButton.getVisibility() != next)
            nextButton.setVisibility(next);
    }

    /**
     * position indexes the children of indicatorLayout; an out-of-range position returns null and
     * is ignored.
     */
    private void setIndicatorState(int position, boolean enabled) {
        View indicator = indicatorLayout.getChildAt(position);

        if (indicator != null) {
            if (enabled)
                indicator.setBackgroundResource(R.drawable.indicator_selected);
            else {
                indicator.setBackgroundResource(R.drawable.indicator_unselected);
                // Only the unselected branch sets a tint: colorPrimary, resolved against the
                // application context's theme.
                indicator.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary, Objects
                        .requireNonNull(context).getApplicationContext().getTheme()));
            }
        }
    }

    /**
     * RESULT_OK is set only on the first-run path; from the menu the activity simply finishes.
     * This needs a non-null context, which onDetach() clears.
     */
    private void finishGuide() {
        if (!fromMenu) {
            Intent intent = new Intent();
            Objects.requireNonNull((Activity) context).setResult(Activity.RESULT_OK, intent);
        }
        Objects.requireNonNull((Activity) context).finish();
    }

    /**
     * setRetainInstance(true) keeps this object, including fromMenu and adapter, across activity
     * recreation, which is why GuideActivity finds it instead of adding a new one.
     */
    public static GuideFragment newInstance(boolean fromMenu) {
        GuideFragment fragment = new GuideFragment();
        fragment.setRetainInstance(true);
        fragment.setFromMenu(fromMenu);

        return fragment;
    }

    private void addIndicator(boolean enabled) {
        // The gap dimension is used for the dot's width and height and for its right margin, so
        // each dot is as wide as the space after it.
        int margin = getResources().getDimensionPixelSize(R.dimen.help_pageindicator_dot_gap);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin, margin);

        if (enabled)
            image.setBackgroundResource(R.drawable.indicator_selected);
        else {
            image.setBackgroundResource(R.drawable.indicator_unselected);
            image.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary, Objects.requireNonNull(context)
                    .getApplicationContext().getTheme()));
        }

        params.rightMargin = margin;
        image.setLayoutParams(params);

        // Dots are appended in call order, so a child index matches a page index only when dots
        // are added from page 0 upward, as the presenter's onPageSelected does.
        indicatorLayout.addView(image);
    }

    private void setFromMenu(boolean status) {
        this.fromMenu = status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.guide_frag, container, false);

        skipButton = v.findViewById(R.id.btn_guide_skip);
        doneButton = v.findViewById(R.id.btn_guide_done);
        nextButton = v.findViewById(R.id.btn_guide_next);

        argbEvaluator = new ArgbEvaluator();
        viewPager = v.findViewById(R.id.viewpager);

        indicatorLayout = v.findViewById(R.id.ll_guide_indicator);

        skipButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the page on the left of the visible pair and the fraction
                // scrolled toward the next one; the presenter turns these into a background blend.
                presenter.onPageScrolled(positionOffset, position);
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated after the call, so the presenter receives the old page as
                // lastPosition.
                presenter.onPageChanged(currentPage, position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The same adapter object goes to the pager and to the presenter, so items the presenter
        // sets are what the pager shows once refreshPages runs.
        viewPager.setAdapter((GuidePagerAdapter) adapter);
        presenter.setAdapter((GuidePagerAdapter) adapter);

        // start loads the guides. onPageSelected then adds one dot per page the presenter knows
        // of, so dots appear only if loading has already set the page count.
        presenter.start();
        presenter.onPageSelected(startPage);

        return v;
    }

    @Override
    public void updateBackgroundColor(float positionOffset, int colorFrom, int colorTo) {
        // positionOffset 0 gives colorFrom and 1 gives colorTo; both ids are resolved to colors
        // against the attached context.
        int color = (int) argbEvaluator.evaluate(positionOffset, ContextCompat.getColor(Objects.requireNonNull(context), colorFrom)
                , ContextCompat.getColor(context, colorTo));
        viewPager.setBackgroundColor(color);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DevLog.logDebug("onCreate");
        // The adapter is made in onCreate rather than onCreateView, and a retained fragment does
        // not run onCreate again, so the same adapter is reused when the view is recreated.
        adapter = new GuidePagerAdapter();
    }

    @Override
    public void setPresenter(GuideContract.GuidePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this and drops loaded results when the fragment is no longer added.
        return isAdded();
    }

    @Override
    public void deselectIndicator(int position) {
        setIndicatorState(position, false);
    }

    @Override
    public void setCurrentPage(int position) {
        // true animates the scroll, and the change reaches the presenter through the page
        // listener's onPageSelected.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void selectIndicator(int position) {
        setIndicatorState(position, true);
    }

    @Override
    public void showNextButton() {
        setButtonVisibility(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    @Override
    public void addSelectedIndicator() {
        addIndicator(true);
    }

    @Override
    public void addUnselectedIndicator() {
        addIndicator(false);
    }

    @Override
    public void onDetach() {
        // Clearing the field keeps the fragment from referencing the activity after detach.
        context = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Skip and done share one path: the presenter records the guide as seen, then the activity
        // finishes.
        switch (v.getId()) {
            case R.id.btn_guide_skip:
            case R.id.btn_guide_done:
                presenter.onFinishClicked();
                finishGuide();
                break;
            case R.id.btn_guide_next:
                // The pager's own current item is passed, so next advances from the page actually
                // shown.
                presenter.onNextClicked(viewPager.getCurrentItem());
                break;
        }
    }

    @Override
    public void refreshPages() {
        // Makes the pager redisplay whatever items the presenter set on the shared adapter.
        adapter.refresh();
    }

    @Override
    public void showDoneButton() {
        // On the last page only done shows; skip and next become INVISIBLE, which keeps their
        // layout space.
        setButtonVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
    }
}
