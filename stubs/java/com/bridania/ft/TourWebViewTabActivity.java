package com.bridania.ft;

import com.bridania.standin.ExtrasActivity;

/**
 * Stands in for the tour module's web view tabs (Jam Nation), which can't be had here: it
 * shows what BaseActivity.onClickJamNation hands it, one extra a line.
 */
public class TourWebViewTabActivity extends ExtrasActivity {
}
