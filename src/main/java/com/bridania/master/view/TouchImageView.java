package com.bridania.master.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be zoomed by pinching, up to setMaxZoom times
 * the fitted size, and moved by dragging. The image is kept within the view, or centered when it
 * is smaller than the view.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	private final PointF lastTouch = new PointF();
	private float zoom = 1f;
	private float maxZoom = 3f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom stays between the fitted size and maxZoom.
				float factor = detector.getScaleFactor();
				float newZoom = Math.max(1f, Math.min(maxZoom, zoom * factor));
				factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
		fitImage();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouch.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
					keepInView();
				}
				lastTouch.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on from the finger that stays down.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastTouch.set(event.getX(remaining), event.getY(remaining));
				break;
			default:
				break;
		}
		return true;
	}

	/** Scales the image to fit the view, centered, at zoom 1. */
	private void fitImage() {
		// setImageDrawable runs from ImageView's constructor, before init.
		if (matrix == null) {
			return;
		}
		final Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		final float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - scale * drawable.getIntrinsicWidth()) / 2f, (getHeight() - scale * drawable.getIntrinsicHeight()) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	/** Moves the image back so it covers the view where it can, or is centered where it can't. */
	private void keepInView() {
		final Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}

		final RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()), correction(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float correction(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
