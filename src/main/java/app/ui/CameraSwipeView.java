/*
 * Draws a translucent box that follows a swipe starting at the left edge. When the swipe is
 * released past a quarter of the width, the box grows into a circular reveal that covers the view,
 * and the activity then restarts with the opposite camera. onTouchEvent arms and tracks the
 * gesture in shared fields. onDraw derives the box and its alpha from swipeX. Two ObjectAnimators
 * drive setExpandProgress and setSwipePosition by property name. Touch events of an armed gesture
 * are forwarded to a sibling view, so that sibling sees the same gesture.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import app.camera.CameraHelper;
import app.camera3.CameraSwitchListener;
import com.evbeto.android.corecamera.utils.ToastEx;
import com.evbeto.android.corecamera.Util;
import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent;

import com.evbeto.android.cinema.Main;
import com.evbeto.android.cinema.pro.R;

/**
 * Rectangle view which can be swiped, and expands to fill the screen when released. Used to smoothly
 * transition between front and back facing cameras.
 */
public class CameraSwipeView extends View {
	/**
	 * Maps x linearly from [x0,x1] onto [y0,y1] and clamps outside that range. For example,
	 * interpolate(0, 0, 100, 255, 50) gives 127.5. Needs x0 < x1.
	 */
	public static float interpolate(float x0, float y0, float x1, float y1, float x) {
		if (x < x0)
			return y0;
		else if (x > x1)
			return y1;
		else{
			float r = (y1 - y0) / (x1 - x0);
			return y0 + (x - x0) * r;
		}
	}

	/**
	 * Marker type only: every listener set here is cast to CameraSwitchListener to reach its main
	 * activity, so any other implementation fails with ClassCastException.
	 */
	public interface SwitchListener {

	}
	public Drawable boxDrawable;
	public float boxRotation;
	public float centerX;
	public float centerY;
	public Paint paint;
	public Animator animator;
	public boolean swiping;
	/**
	 * Circle radius during the expansion, animated from startRadius to maxRadius.
	 */
	public float revealRadius;
	public Rect boxRect;
	/**
	 * Box as it was on release, the start of the expansion; endRect below is its end.
	 */
	public Rect startRect;
	public Rect fullRect;
	/**
	 * Same size as the released box, placed a quarter of the width and height in, which is where
	 * updateBoxRect puts the box when swipeX is half the width.
	 */
	public Rect endRect;
	public float startRadius;
	public float maxRadius;
	public float downX;
	/**
	 * Set by a down event near the left edge; a move must then exceed touchSlop before swiping
	 * starts.
	 */
	public boolean armed;
	public int touchSlop;
	public int pagingTouchSlop;
	public SwitchListener listener;
	/**
	 * Last touch x during a swipe; the box's left edge sits a quarter of the width to its left,
	 * and the alpha rises with it.
	 */
	public float swipeX;
	public RectEvaluator rectEvaluator;
	/**
	 * Paint alpha at release, the point the expansion fades up from to fully opaque.
	 */
	public int savedAlpha;
	public int padding;
	/**
	 * First child of the parent other than this view; it receives the forwarded touch events.
	 */
	public View otherView;
	public boolean enabled;
	public boolean revealed;

	/**
	 * getParent() is null until the view is added to a group, so findOtherView at the end finds
	 * nothing in that case, and onTouchEvent looks again later.
	 */
	public CameraSwipeView(Context context){
		super(context);
		this.swiping = false;
		this.armed = false;
		this.revealed = false;
		this.swipeX = 0.0f;
		this.listener = null;
		this.boxDrawable = null;
		this.boxRotation = 0;
		this.enabled = true;
		this.otherView = null;
		paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.preference_accent));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		pagingTouchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
		boxRect = new Rect();
		startRect = new Rect();
		fullRect = new Rect();
		endRect = new Rect();
		rectEvaluator = new RectEvaluator();
		padding = Util.getPixelsFromDp(32, getResources());
		findOtherView();
	}

	/**
	 * Picks the first child of the parent that is not this view; with no parent, or no other
	 * child, otherView is left as it was.
	 */
	public final void findOtherView() {
		ViewGroup viewGroup = (ViewGroup) getParent();
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View childAt = viewGroup.getChildAt(i);
				if (childAt != this) {
					otherView = childAt;
					return;
				}
			}
		}
	}

	public float getBoxDrawableRotation() {
		return boxRotation;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	// Called when the view needs rendering or redrawing
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn while idle; once a reveal has started, the expanded box and circle keep
		// being drawn.
		if (!(this.swiping) && !(this.revealed)) {
			return;
		}

		if (this.swiping) {
			// With a width of 1080, swipeX 270 gives interpolate(0, 0, 540, 255, 270) = 127.5,
			// cast to 127; at half the width or beyond, the alpha is 255.
			int alpha = (int)CameraSwipeView.interpolate(0.f, 0.f, getWidth() / 2, 255.f, swipeX);
			paint.setAlpha(alpha);

			if (boxDrawable != null) {
				boxDrawable.setAlpha(alpha);
			}

			// The box is recomputed only while swiping; during the expansion setExpandProgress
			// replaces boxRect instead.
			updateBoxRect();
		}

		canvas.drawRect(boxRect, paint);

		if (this.revealed) {
			// The reveal circle is drawn over the box, centred on the box's centre at release.
			canvas.drawCircle(centerX, centerY, revealRadius, paint);
		}

		if (boxDrawable != null) {
			int w = boxDrawable.getIntrinsicWidth();
			int h = boxDrawable.getIntrinsicHeight();

			// Scale that fits the drawable inside the padded box while keeping its aspect ratio.
			double scale = Math.min((boxRect.width() - padding*2)/(double)w, (boxRect.height() - padding*2)/(double)h);

			int scaledWidth =  (int)(w * scale);
			int scaledHeight =  (int)(h * scale);
			// Centres the scaled drawable inside the padded area of the box.
			int x = boxRect.left + padding + (boxRect.width() - scaledWidth - padding*2)/2;
			int y = boxRect.top + padding + (boxRect.height() - scaledHeight - padding*2)/2;

			// Bounds are centred on the origin, so the rotate after the translate turns the
			// drawable about its own centre.
			boxDrawable.setBounds(-scaledWidth/2, -scaledHeight/2, scaledWidth/2, scaledHeight/2);
			canvas.save();
			canvas.translate(x + scaledWidth/2, y + scaledHeight/2);
			canvas.rotate(boxRotation);
			boxDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@SuppressLint({"ClickableViewAccessibility"})
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				// Only a touch starting within the paging slop of the left edge arms a swipe, and
				// only while the activity allows it (not while recording); any other down event is
				// not consumed.
				if (downX < pagingTouchSlop && (listener == null || ((CameraSwitchListener) listener).main.canSwipe())) {
					armed = true;
					handle = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (swiping){
					swipeX = event.getX();
					invalidate();
				} else if (armed && event.getX() - downX > touchSlop) {
					// Reached only when a touch is armed and has moved right by more than
					// touchSlop; small or leftward moves leave it armed without swiping.
					swiping = true;
					swipeX = event.getX();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// The sibling got the down of an armed gesture, so it gets the up too.
				handle = armed;
				swiping = false;
				armed = false;
				// The release commits only past a quarter of the width: with width 1080, swipeX
				// 300 expands, while 200 springs back.
				if (swipeX > getWidth() / 4) {
					// When disabled, the box springs back and a toast says there is no front
					// camera, shown only if a listener supplies the activity.
					if (enabled) {
						startExpand();
					} else {
						resetSwipe();
						if (listener != null) {
							ToastEx.makeText(((CameraSwitchListener)listener).main, R.string.this_device_does_not_have_a_front_facing_camera, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					resetSwipe();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture commits nothing: the box springs back and the sibling is told.
				handle = armed;
				swiping = false;
				armed = false;
				resetSwipe();
				break;
		}
		// Forwards the down, up and cancel of an armed gesture, and every move once swiping; moves
		// made while armed but not yet swiping are not forwarded.
		if (handle || swiping) {
			if (otherView == null) {
				findOtherView();
			}
			if (otherView != null) {
				otherView.dispatchTouchEvent(event);
			}
		}
		return handle;
	}

	/**
	 * Freezes the current box as the start state and saves the current alpha, then animates the
	 * expansion; revealed is set so onDraw keeps painting.
	 */
	public final void startExpand() {
		updateBoxRect();
		startRect.set(boxRect);
		fullRect.set(0, 0, getWidth(), getHeight());
		endRect.left = getWidth() / 4;
		endRect.top = getHeight() / 4;
		endRect.right = endRect.left + boxRect.width();
		endRect.bottom = endRect.top + boxRect.height();
		savedAlpha = paint.getAlpha();
		centerX = boxRect.exactCenterX();
		centerY = boxRect.exactCenterY();
		// The circle starts inscribed in the box: a 540x960 box gives a radius of 270.
		startRadius = Math.min(boxRect.width(), boxRect.height()) / 2;
		// maxRadius becomes the distance from the box centre to the farthest corner of the view,
		// so the final circle covers every pixel.
		maxRadius = (float) Math.hypot(centerX, centerY);
		maxRadius = (float) Math.max(maxRadius, Math.hypot(getWidth() - centerX, centerY));
		maxRadius = (float) Math.max(maxRadius, Math.hypot(getWidth() - centerX, getHeight() - centerY));
		maxRadius = (float) Math.max(maxRadius, Math.hypot(centerX, getHeight() - centerY));
		// Drives setExpandProgress by property name from 0 to 1; renaming that setter stops the
		// animation from updating.
		animator = ObjectAnimator.ofFloat(this, "expandProgress", 0.0f, 1.0f);
		animator.setInterpolator(new DecelerateInterpolator(4.0f));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Chooses the opposite camera: rear switches to front, and any other current type
				// switches to rear.
				if (listener != null) {
					CameraSwitchListener cameraSwitchListener = (CameraSwitchListener) listener;
					int cameraType = CameraHelper.getCameraType();
					int cameraSide = CurrentCameraTypeEvent.CAMERA_REAR;
					if (cameraType == CurrentCameraTypeEvent.CAMERA_REAR) {
						cameraSide = CurrentCameraTypeEvent.CAMERA_FRONT;
					}
					// The camera is exited before the activity is started again with the new
					// camera extra.
					cameraSwitchListener.main.exitCamera();
					// Restart the activity with the other camera selected
					Intent intent;
					// Reuses the activity's own intent when it has one, replacing any earlier
					// camera extra with the new side.
					if (cameraSwitchListener.main.getIntent() != null) {
						intent = cameraSwitchListener.main.getIntent();
					} else {
						intent = new Intent(cameraSwitchListener.main.context, Main.class);
					}
					if (intent.hasExtra("camera")) {
						intent.removeExtra("camera");
					}
					intent.putExtra("camera", cameraSide);
					cameraSwitchListener.main.context.startActivity(intent);
				}
			}
		});
		animator.setDuration(500L);
		animator.start();
		// Nothing in this class clears the flag again, so the expanded state stays drawn until the
		// activity restarts.
		revealed = true;
	}

	/**
	 * Half-size box, centred vertically, with its left edge a quarter of the width behind swipeX:
	 * at 1080x1920 and swipeX 540, it spans 270..810 by 480..1440.
	 */
	public final void updateBoxRect() {
		int h = getHeight() / 2;
		int w = getWidth() / 2;
		int x = (int) (swipeX - getWidth() / 4);
		int y = getHeight() / 4;
		boxRect.set(x, y, x + w, y + h);
	}

	/**
	 * Animates swipeX back to 0 through setSwipePosition; swiping is held true meanwhile, so
	 * onDraw keeps recomputing and fading the box as it slides out.
	 */
	public final void resetSwipe() {
		animator = ObjectAnimator.ofFloat(this, "swipePosition", swipeX, 0.0f);
		animator.setInterpolator(new DecelerateInterpolator(4.0f));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				swiping = true;
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				swiping = false;
				invalidate();
			}
		});
		animator.setDuration(500L);
		animator.start();
	}

	public void setBoxDrawable(Drawable drawable) {
		boxDrawable = drawable;
	}

	public void setBoxDrawableRotation(float degrees) {
		boxRotation = degrees;
	}

	@Override
	public void setEnabled(boolean newValue) {
		enabled = newValue;
	}

	/**
	 * Called by the expand animator with f from 0 to 1, moving the radius, box and alpha together;
	 * with savedAlpha 127, f = 0.5 gives an alpha of 191.
	 */
	public void setExpandProgress(float f) {
		revealRadius = interpolate(0.0f, startRadius, 1.0f, maxRadius, f);
		boxRect = rectEvaluator.evaluate(f, startRect, endRect);
		f = interpolate(0.0f, savedAlpha, 1.0f, 255.0f, f);
		paint.setAlpha((int) f);
		if (boxDrawable != null) {
			boxDrawable.setAlpha((int) f);
		}
		invalidate();
	}

	/**
	 * Called by the resetSwipe animator; each value moves the box and changes its alpha on the
	 * next draw.
	 */
	public void setSwipePosition(float position) {
		swipeX = position;
		invalidate();
	}

	public void setSwitchEventListener(SwitchListener listener) {
		this.listener = listener;
	}
}
