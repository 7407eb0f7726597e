// Stand-in for the com.zxing.view wheel widget's OnWheelChangedListener: told each time a WheelView's
// current item changes.
package com.zxing.view;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
