package com.bridania.master.grid;

/**
 * Hears the scroll changes of the grid's scroll views, so that the others can follow them.
 */
public interface ScrollViewListener {

    void onScrollChanged(HorizExtScrollView scrollView, int x, int y);

    void onScrollChanged(VertExtScrollView scrollView, int x, int y);
}
