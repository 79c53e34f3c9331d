package com.dortevia.autoclicker;

/**
 * Pairs a view with its presenter and reports whether the view is active.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    boolean isActive();
}
