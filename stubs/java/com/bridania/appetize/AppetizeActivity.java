package com.bridania.appetize;

import com.bridania.standin.ExtrasActivity;

/**
 * Stands in for the Appetize food ordering module's screen, which can't be had here: it
 * shows what BaseActivity.onClickAppetize hands it, one extra a line.
 */
public class AppetizeActivity extends ExtrasActivity {
}
