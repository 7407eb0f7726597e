/*
 * Swaps the visible child of a ViewAnimator with a card flip. flipTransition builds two
 * FlipAnimation instances, one turning the leaving view edge-on and one turning the arriving view
 * back to face-on. It installs them as the animator's out and in animations before stepping to the
 * next or previous child, so the step uses them. Each FlipAnimation records the view's centre in
 * initialize and rebuilds a rotation matrix from its own Camera on every frame.
 */
package com.quavifen.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * 列表与地图之间的翻转切换：当前的一面绕竖轴转走，另一面接着转进来。
 */
public class AnimationFactory {
	private static final int DURATION = 300;// 每半圈的时长

	/**
	 * 翻转方向：LEFT_RIGHT 翻到下一个子视图，RIGHT_LEFT 翻回上一个
	 */
	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		float degree = dir == FlipDirection.LEFT_RIGHT ? 90 : -90;
		// 转出：0 → ±90 度
		Animation outAnimation = new FlipAnimation(0, degree);
		outAnimation.setDuration(DURATION);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		// 转入：在转出结束后从 ∓90 度转回 0
		Animation inAnimation = new FlipAnimation(-degree, 0);
		inAnimation.setDuration(DURATION);
		// The incoming half waits one DURATION, so it starts only once the outgoing view is
		// edge-on; the whole flip takes 600 ms.
		inAnimation.setStartOffset(DURATION);
		inAnimation.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(outAnimation);
		viewAnimator.setInAnimation(inAnimation);
		if (dir == FlipDirection.LEFT_RIGHT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}

	/**
	 * 以视图中心的竖轴做 3D 旋转
	 */
	private static class FlipAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private float centerX;
		private float centerY;
		private Camera camera;

		private FlipAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The pivot is the view's own centre, e.g. a 400×200 view turns about (200, 100).
			centerX = width / 2f;
			centerY = height / 2f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear between the two angles: at interpolatedTime 0.5 an out animation from 0 to 90
			// sits at 45 degrees.
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			// The same Camera serves every frame, so save/restore keeps one frame's rotation from
			// adding onto the next.
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotates about the origin, so the view's centre is moved there first and moved
			// back afterwards; without this the view would swing about its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
