/*
 * Stand-in for FancyCoverFlow (at.technikum.mti.fancycoverflow), which no registry here serves:
 * the platform's Gallery, with the cover flow's settings the app calls; unselected items are
 * scaled down and faded; saturation, rotation and action distance are taken and not applied.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
	private float unselectedAlpha = 1.0f;
	private float unselectedScale = 1.0f;
	private float scaleDownGravity;

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		if (child != getSelectedView()) {
			Matrix matrix = t.getMatrix();
			matrix.setScale(unselectedScale, unselectedScale,
					child.getWidth() / 2.0f, child.getHeight() * scaleDownGravity);
			t.setAlpha(unselectedAlpha);
			t.setTransformationType(Transformation.TYPE_BOTH);
		}
		return true;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
