/*
 * Rotates a view in 3D with a Camera. Each frame the angle is interpolated between the start and
 * end degrees. The view turns about the X axis, or about the Y axis when vertical is true. It also
 * moves along Z by a share of depth, and the matrix is shifted so the turn pivots on the given
 * centre.
 */
package app.ads.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {

	private final float startDegrees;
	private final float endDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private final boolean vertical;
	private Camera camera = new Camera();
	
	public Rotate3dAnimation(float startDegrees, float endDegrees, float centerX,
			float centerY, float depth, boolean reverse) {
		this(startDegrees, endDegrees, centerX, centerY, depth, reverse, false);
	}
	
	public Rotate3dAnimation(float startDegrees, float endDegrees, float centerX,
			float centerY, float depth, boolean reverse, boolean vertical) {
		this.startDegrees = startDegrees;
		this.endDegrees = endDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.reverse = reverse;
		this.vertical = vertical;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = startDegrees;
		// For example, from 0 to 90 at interpolatedTime 0.5 the angle is 45 degrees.
		float degrees = fromDegrees + (endDegrees - fromDegrees) * interpolatedTime;

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		// The same Camera is reused on every frame, so save and restore stop each frame's
		// translate and rotate from adding to the last.
		camera.save();
		// With reverse the Z offset grows from 0 to depth over the run; without it, the offset
		// shrinks from depth to 0. FlipAnimator passes depth 0, which gives no offset either way.
		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}
		if (vertical) {
			camera.rotateY(degrees);
		} else {
			camera.rotateX(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// rotate around the given center point
		matrix.preTranslate(-centerX, -centerY);
		// The pre-translate above moves the centre to the origin before the camera matrix applies,
		// and this moves it back afterwards, so the view pivots on (centerX, centerY) and not on
		// its top-left corner.
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Each initialize replaces the camera, so every run starts from a fresh Camera.
		camera = new Camera();
	}
}
