/*
 * Builds touch-related UI pieces for an Activity. The first is an AlertDialog whose buttons
 * dismiss it and then report to a DialogHelper callback. The second is a touch listener that swaps
 * a view's background while the view is pressed. The third loads an image asynchronously into an
 * ImageView through the ImageCache owned by the EventTracker singleton. For the image, the view's
 * tag holds the requested key, and a finished load is applied only if that tag still matches. A
 * newer request for the same view therefore wins over an older one.
 */
package com.torrobex.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.imagecache.ImageCache;

public class TouchFeedbackHelper {

    public static AlertDialog showDialog(Activity activity, String title,
                                         String content,
                                         String confirmText,
                                         String cancelText,
                                         boolean cancelable,
                                         final DialogHelper.DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        // Each button is added only when its text is non-null, so passing null for either text
        // leaves that button out.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the callback runs, so the callback always
                    // sees an already dismissed dialog.
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onNegative(dialog);
                    }
                }
            });
        }
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onPositive(dialog);
                    }
                }
            });
        }
        if (callback != null) {
            // Cancelling by back press or an outside touch goes to the callback's own cancel
            // listener, not to onNegative.
            builder.setOnCancelListener(callback.getOnCancelListener());
        }

        // The dialog is only created here, so the caller still has to call show().
        return builder.create();
    }

    public static View.OnTouchListener createTouchListener(final Drawable pressedDrawable,
                                                           final Drawable normalDrawable) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_MOVE and any other actions leave the current background unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundDrawable(pressedDrawable);
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundDrawable(normalDrawable);
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still runs.
                return false;
            }
        };
    }

    public static void loadImageInto(final Activity activity,
                                     final String filePath,
                                     final ImageView imageView,
                                     final String key,
                                     final boolean animate) {
        // If any argument is null, the method does nothing and no request is made.
        if (activity == null || filePath == null || imageView == null
            || key == null) {
            return;
        }

        // The tag records which key this view wants now, and a later call overwrites it.
        imageView.setTag(key);
        ImageCache.ImageRequest request = new ImageCache.ImageRequest() {
            @Override
            public void onQueued() {
                // While the request waits in the queue, any old background colour is cleared to
                // transparent.
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onLoaded(final Bitmap bitmap) {
                if (activity == null) {
                    return;
                }

                // The drawable is wrapped before the call moves to the UI thread, because view
                // changes must happen there.
                final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was tagged with another key in the meantime, this older
                        // bitmap is dropped. A recycled or null bitmap is skipped too.
                        if (imageView != null
                                && imageView.getTag().equals(key)
                                && bitmap != null
                                && !bitmap.isRecycled()) {
                            imageView.setBackgroundDrawable(drawable);
                            if (animate) {
                                // The fade goes from fully transparent to opaque over 500 ms.
                                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1f);
                                fadeInAnimation.setDuration(500);
                                imageView.setAnimation(fadeInAnimation);
                                fadeInAnimation.start();
                            }
                        }
                    }
                });
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getFilePath() {
                return filePath;
            }
        };
        // The cache calls the request's methods as the load moves forward, using getKey and
        // getFilePath to find the image.
        EventTracker.getInstance(activity).getImageCache().requestImage(request);
    }
}
