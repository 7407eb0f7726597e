/*
 * Keeps two indexes, current and selection, both -1 until setSelection stores them together and
 * redraws; subclasses read them through the getters.
 */
package com.quavifen.adapter;

import android.widget.BaseAdapter;

public abstract class FilterAdapter extends BaseAdapter {
    private int current = -1;
    private int selection = -1;

    public int getCurrent() {
        return current;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int current, int selection) {
        this.current = current;
        this.selection = selection;
        notifyDataSetChanged();
    }
}
