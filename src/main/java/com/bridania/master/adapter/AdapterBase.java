/*
 * Abstract BaseAdapter subtype with no added members; SectionedAdapter both extends it and wraps
 * one.
 */
package com.bridania.master.adapter;

import android.widget.BaseAdapter;

public abstract class AdapterBase extends BaseAdapter {
}
