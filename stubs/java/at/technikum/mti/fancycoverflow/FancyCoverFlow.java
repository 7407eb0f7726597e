// Stand-in for the FancyCoverFlow widget: a Gallery whose covers change with their distance from the
// centre. Over the action distance (Integer.MAX_VALUE: half the widget's width) a cover goes from its
// full look at the centre to the unselected alpha, saturation and scale, and turns about its vertical
// axis up to maxRotation degrees. scaleDownGravity places the scaling pivot (0 top, 0.5 middle, 1 bottom).
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

	private static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	// 未设置时封面都和中间的一样，即普通的Gallery
	private float unselectedAlpha = 1.0f;
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 1.0f;
	private int maxRotation = 0;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;
	private final Camera camera = new Camera();
	private final Paint saturationPaint = new Paint();
	private final ColorMatrix colorMatrix = new ColorMatrix();

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		// The attributes go only to Gallery and leave the defaults above in place. The
		// FancyCoverFlow library also reads its own unselectedAlpha, maxRotation and similar
		// attributes from them.
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		this.unselectedAlpha = unselectedAlpha;
		invalidate();
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
		invalidate();
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
		invalidate();
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
		invalidate();
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
		invalidate();
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
		invalidate();
	}

	// 封面离中心的程度：0在中心，1在作用距离以外；带方向（右边为正）
	private float effect(View child) {
		float distance = actionDistance == ACTION_DISTANCE_AUTO ? getWidth() / 2f : actionDistance;
		if (distance <= 0) return 0;
		float offset = (child.getLeft() + child.getWidth() / 2f) - getWidth() / 2f;
		return Math.max(-1f, Math.min(1f, offset / distance));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = effect(child);
		float amount = Math.abs(effect);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - amount * (1f - unselectedAlpha));

		float w = child.getWidth(), h = child.getHeight();
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(-maxRotation * effect);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-w / 2f, -h / 2f);
		matrix.postTranslate(w / 2f, h / 2f);
		float scale = 1f - amount * (1f - unselectedScale);
		matrix.postScale(scale, scale, w / 2f, h * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - Math.abs(effect(child)) * (1f - unselectedSaturation);
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(saturation);
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), saturationPaint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}
}
