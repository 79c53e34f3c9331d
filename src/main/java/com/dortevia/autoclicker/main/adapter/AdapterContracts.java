/*
 * Groups the interfaces adapters implement. SortableView needs setSortLabel before applySort,
 * because applySort reads the label.
 */
package com.dortevia.autoclicker.main.adapter;

public interface AdapterContracts {

    /**
     * A list that puts the row named by its sort label first.
     */
    interface SortableView {
        void setSortLabel(String label);

        void applySort();
    }
}
