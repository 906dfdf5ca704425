/*
 * Turns multi-touch input over a set of key images into key down and up events for a listener,
 * acting as an on-screen keypad. A subclass fills imageView with images whose content description
 * parses as an integer key code. setVirtualKeyboardListener, setSuperView and InitView must all
 * run before touches arrive. Pointer ids 0 to 2 each track one held key. A press can briefly show
 * a feedback bitmap in the super view, which the handler removes 80 ms later.
 */
package auer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerel.STAR.zhtw.normal.R;

public abstract class KeyViewAbstract extends RelativeLayout {
	private KeyboardEventImp keyboardEventListener;
	/**
	 * The key code held by each pointer id; 0 means no key is held.
	 */
	private int[] tmpKeyCode;
	/**
	 * True while the pointer's next press may show feedback; it is cleared once feedback is shown
	 * and reset on release.
	 */
	private boolean[] tmpKeyFeedBack;
	private Rect[] viewRect;
	private Rect controlViewRect;
	protected ImageView[] imageView;
	private LayoutParams params;
	private RelativeLayout superView;

	private Bitmap feedback;
	private ImageView feedbackView;
	/**
	 * Half the feedback bitmap's width and height, used to center it over a key.
	 */
	private int centerX;
	private int centerY;
	private Handler handler;

	public KeyViewAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyViewAbstract(Context context) {
		super(context);
	}

	public void setVirtualKeyboardListener(KeyboardEventImp keyboardEventListener) {
		this.keyboardEventListener = keyboardEventListener;
	}

	public void setSuperView(RelativeLayout view) {
		superView = view;
	}

	public void InitView() {
		viewRect = new Rect[3];
		controlViewRect = new Rect();
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		feedback = BitmapFactory.decodeResource(getResources(),
				R.drawable.feedback);
		centerX = feedback.getWidth() / 2;
		centerY = feedback.getHeight() / 2;
		feedbackView = new ImageView(getContext());
		feedbackView.setImageBitmap(feedback);
		tmpKeyCode = new int[3];
		tmpKeyFeedBack = new boolean[3];
		for (int i = 0; i < tmpKeyCode.length; i++) {
			tmpKeyCode[i] = 0;
			tmpKeyFeedBack[i] = true;
			viewRect[i] = null;
		}
		// The no-argument Handler binds to the thread that calls InitView.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 關閉反應
					// Each press adds exactly one image and posts one removal, so this takes off
					// the top-most feedback image.
					superView
							.removeViewAt(superView.getChildCount() - 1);
					break;
				}
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		Rect tempRect = new Rect();
		int pointerId;
		// Event coordinates are local to this view, so this screen rect is added to them. For
		// example, with left=100, a touch at x=30 is tested at x=130 against the keys' global
		// rects.
		getGlobalVisibleRect(controlViewRect);
		for (int index = 0; index < event.getPointerCount(); index++) {
			// 取得手指id數值
			pointerId = event.getPointerId(index);
			// 只記得三根手指, 其餘手指不理會
			if (pointerId >= tmpKeyCode.length) {
				// Pointer ids 3 and up would index past the three-slot arrays.
				continue;
			}
			// 若判定為按下click功能
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_POINTER_DOWN
					|| event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN
					|| event.getAction() == MotionEvent.ACTION_POINTER_3_DOWN) {

				// 判斷手指是否出現在VI範圍
				for (int i = 0; i < imageView.length; i++) {
					// 取得畫面欄位
					imageView[i].getGlobalVisibleRect(tempRect);
					// 點選部分
					if (tempRect.contains((int) event.getX(index) + controlViewRect.left,
							(int) (event.getY(index) + controlViewRect.top))) {

						int keyCode = Integer.parseInt(imageView[i]
								.getContentDescription().toString());
						// Sliding within the same key does nothing. Sliding from key 19 to key 20
						// sends an up for 19, then a down for 20. If no key was held, the up is
						// sent with code 0.
						if (keyCode != tmpKeyCode[pointerId]) {
							if (event.getAction() == MotionEvent.ACTION_MOVE
									|| event.getAction() == MotionEvent.ACTION_DOWN) {
								keyboardEventListener.onClickUP(new KeyEvent(KeyEvent.ACTION_UP,
										tmpKeyCode[pointerId]));
								tmpKeyCode[pointerId] = 0;
								tmpKeyFeedBack[pointerId]=true;
							}
							tmpKeyCode[pointerId] = Integer.parseInt(imageView[i]
									.getContentDescription().toString());
							// 動作代碼為0則結束
							if (tmpKeyCode[pointerId] == 0) {
								// A key whose code is 0 stops all handling of this event and
								// returns false.
								return false;
							}
							keyboardEventListener.onClickDown(new KeyEvent(KeyEvent.ACTION_DOWN,
									tmpKeyCode[pointerId]));
							if (tmpKeyFeedBack[pointerId] ) {
								feedbackView.setScaleType(ImageView.ScaleType.MATRIX);
								// (虛擬圖-反應圖)/2
								params.setMargins(tempRect.centerX()
										- centerX, tempRect.centerY()
										- centerY, 0, 0);
								feedbackAction(params);
								tmpKeyFeedBack[pointerId] = false;
							}
							
						}
					}
				}
			}
			// 判斷為手指放開
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_POINTER_UP
					|| event.getAction() == MotionEvent.ACTION_POINTER_2_UP
					|| event.getAction() == MotionEvent.ACTION_POINTER_3_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// 只放開離開的那根手指的按鍵
				if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
						&& index != event.getActionIndex()) {
					// On a pointer-up, only the finger that lifted releases its key; the others
					// are skipped.
					continue;
				}
				if (tmpKeyCode[pointerId] == 0) {
					// A lifted finger that held no key ends handling and returns false.
					return false;
				}
				keyboardEventListener.onClickUP(new KeyEvent(KeyEvent.ACTION_UP,
						tmpKeyCode[pointerId]));
				tmpKeyCode[pointerId] = 0;
				tmpKeyFeedBack[pointerId] = true;
			}
		}
		return true;
	}

	/**
	 * Removal is posted through the handler, so the super view is touched only on the handler's
	 * thread after the 80 ms sleep.
	 */
	private void feedbackAction(LayoutParams params) {
		superView.addView(new FeedbackImage(getContext()), params);

		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * A new image for each press, all sharing the one decoded feedback bitmap.
	 */
	class FeedbackImage extends ImageView {

		public FeedbackImage(Context context) {
			super(context);
			setImageBitmap(feedback);
			setScaleType(ScaleType.MATRIX);
		}

	}
}
