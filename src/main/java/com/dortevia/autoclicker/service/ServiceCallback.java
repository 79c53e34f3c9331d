/*
 * Hooks a bound client gives MainService for events and item names.
 */
package com.dortevia.autoclicker.service;

import java.util.List;

public interface ServiceCallback {

    void onDataChanged();

    void onClickingStopped();

    void onOpenRequested(int type);

    List<String> getItemNames();
}
