/*
 * Base for shop tab fragments that report their current selection through getSelect.
 */
package com.quavifen.contentPages;

import android.support.v4.app.Fragment;

public abstract class ShopFragment extends Fragment { 
	public abstract Object getSelect(); 
}
