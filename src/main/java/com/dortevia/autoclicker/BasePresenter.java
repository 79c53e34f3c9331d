/*
 * Contract for a presenter whose start() loads the screen's data.
 */
package com.dortevia.autoclicker;

public interface BasePresenter {

    void start();
}
