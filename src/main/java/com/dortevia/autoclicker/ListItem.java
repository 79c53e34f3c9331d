package com.dortevia.autoclicker;

/**
 * Marks a row of one of the app's lists (saved items, guide pages, settings).
 */
public interface ListItem {
}
