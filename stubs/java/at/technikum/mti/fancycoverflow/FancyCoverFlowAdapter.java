// Stand-in for FancyCoverFlow's FancyCoverFlowAdapter: the base of a FancyCoverFlow's adapters. A
// subclass makes each cover in getCoverFlowItem; the cover's size may be given with any
// ViewGroup.LayoutParams, which this base turns into the Gallery.LayoutParams the cover flow needs.
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int i, View reuseableView, ViewGroup viewGroup) {
		// The cover is returned as it is, whereas the library's adapter wraps it in a
		// FancyCoverFlowItemWrapper.
		View item = getCoverFlowItem(i, reuseableView, viewGroup);
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		if (lp != null && !(lp instanceof Gallery.LayoutParams)) {
			item.setLayoutParams(new Gallery.LayoutParams(lp.width, lp.height));
		}
		return item;
	}

	/** 第i个封面的视图；reuseableView是可以重用的旧视图（可能为null） */
	public abstract View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup);
}
