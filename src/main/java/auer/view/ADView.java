/*
 * Shows a banner ad with a close image and a "Close" label stacked at its right edge. setActivity
 * must be called first, since InitView builds every child from that activity. Tapping the close
 * image tears the banner down and rebuilds the whole view a second later.
 */
package auer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerel.STAR.zhtw.normal.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ADView extends RelativeLayout implements View.OnClickListener {

	private AdView adView;
	private ImageView imageClose;
	private Activity activity;

	private RelativeLayout.LayoutParams params;
	/**
	 * Ad unit given to each AdView that InitView creates.
	 */
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public ADView(Context context) {
		super(context);
	}

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void InitView() {
		imageClose = new ImageView(this.activity);
		imageClose.setImageResource(R.drawable.closebutton);
		imageClose.setScaleType(ImageView.ScaleType.MATRIX);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// These shared params pin both the close image and its label to the right edge.
		params.addRule(ALIGN_PARENT_RIGHT);
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);
		adView = new AdView(this.activity);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		imageClose.setOnClickListener(this);
		adView.loadAd(new AdRequest.Builder().build());
		// The banner is added first, so the close image and label are drawn above it.
		this.addView(adView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(imageClose, params);
		// the close button's word, on a box of its size; a tap falls through to the button
		TextView closeLabel = new TextView(this.activity);
		closeLabel.setText("Close");
		closeLabel.setTextColor(Color.WHITE);
		closeLabel.setGravity(Gravity.CENTER);
		closeLabel.setBackgroundResource(R.drawable.closebutton);
		this.addView(closeLabel, params);
	}

	public void onClick(View v) {
		// The old AdView is destroyed before its views are dropped, and InitView creates a new
		// one, so only one banner is live at a time.
		adView.destroy();
		this.removeAllViewsInLayout();
		// After 1000 ms, InitView runs on the UI thread and rebuilds the banner, image and label.
		// The close therefore hides the ad for about one second.
		this.postDelayed(new Runnable() {
			public void run() {
				InitView();
			}
		}, 1000);

	}
}
