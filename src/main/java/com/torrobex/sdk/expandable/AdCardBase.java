package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrobex.sdk.cardkit.FixedSizeTextureView;
import com.torrobex.sdk.layout.LayoutScaler;
import com.torrobex.sdk.layout.ScreenAdapter;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.TouchFeedbackHelper;
import com.torrobex.sdk.view.audio.AudioTutorialView;
import com.torrobex.sdk.view.audio.DefaultElementLayout;
import com.torrobex.sdk.view.audio.ElementView;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * AdCardBase is the base of the splash video cards: it plays the profile's video through the shared
 * player into its background view and hands the playback position to the tracked views.
 */
public abstract class AdCardBase extends AdCard {

	/**
	 * Compared with the playback position reported by tick, so the skip button appears after 3000
	 * of the video's position units.
	 */
	private static final int SKIP_DELAY = 3000;
	/**
	 * Delay between progress updates: 40 ms, that is 25 updates a second.
	 */
	private static final int TICK = 40;

	protected View backgroundView = null;
	protected ImageView coverView = null;
	protected View tapView = null;
	protected AudioTutorialView overlayView = null;
	protected ElementView extraView = null;
	protected TextView adLabel = null;
	protected TextView countdownView = null;
	protected View infoView = null;
	protected CountdownButton skipButton = null;
	protected CountdownButton closeButton = null;
	protected ProgressCallback countdownCallback = null;
	protected ProgressCallback endCardCallback = null;
	protected Collection<ProgressCallback> trackedViews = new LinkedHashSet<ProgressCallback>();

	protected boolean hasVideo = false;
	protected boolean showCountdown = false;
	protected boolean resumeOnShow = false;
	protected boolean muted = true;

	private Surface surface = null;
	private boolean playRequested = false;
	private boolean resuming = false;
	private int resumePosition = 0;

	public AdCardBase(Activity activity, SceneType type, ADProfile profile
			, CardFactory.CardEventListener listener) {
		super(activity, type, profile, listener);
		hasVideo = profile.hasAsset(AssetSlot.VIDEO);
		// A countdown is only shown with a video, whatever the subclass supports.
		showCountdown = hasVideo && supportsCountdown();
	}

	protected boolean usesVideoCard() {
		return false;
	}

	protected boolean supportsCountdown() {
		return false;
	}

	protected int getSideMargin() {
		switch(adType) {
			case MULTIOFFER:
				return bodySizes.getSize(MO_BODY_SIDE_MARGIN);
			case VIEW:
				return bodySizes.getSize(FLIP_SIDE_MARGIN);
			default:
				return bodySizes.getSize(SO_BODY_SIDE_MARGIN);
		}
	}

	@Override
	public void attachTo(RelativeLayout parent) {
		super.attachTo(parent);
		// Callbacks left from an earlier attach are dropped. Subclasses register theirs after
		// calling super.attachTo.
		trackedViews.clear();
	}

	@Override
	public boolean tryStart() {
		boolean result = super.tryStart();
		// Playback starts only when the call actually moved the card into the started state.
		if(result && started)
			onVisible();
		return result;
	}

	@Override
	public boolean tryStop() {
		boolean result = super.tryStop();
		if(result && !started)
			onHidden();
		return result;
	}

	protected void onVisible() {
		startVideo();
	}

	protected void onHidden() {
		pauseVideo();
	}

	@Override
	public void release() {
		// The tick is cancelled first so it does not outlive the player attachment.
		cancelPendingTasks();
		if(videoPlayer != null)
			videoPlayer.detach(tag);
		super.release();
	}

	//------- video
	protected void startVideo() {
		// The request is remembered even when no player is ready, so the surface callback can
		// start playback later.
		playRequested = hasVideo;
		// A card already attached to the player is not prepared a second time.
		if(playRequested && videoPlayer != null && !videoPlayer.isAttached(tag)) {
			// A resume applies to one start only; later starts play from the beginning unless
			// resumeVideo() is called again.
			final int position = resuming ? resumePosition : 0;
			resuming = false;
			VideoAsset asset = (VideoAsset) profile.getAsset(AssetSlot.VIDEO);
			// Volume is either 0 or full, depending on the mute state.
			videoPlayer.prepare(tag, profile, adType, surface, muted ? 0f : 1f
					, CachePaths.getCacheDir() + asset.getFileName(), true
					, new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							// The seek waits for onPrepared because the player cannot seek before
							// it is prepared.
							if(position > 0)
								mediaPlayer.seekTo(position);
							if(coverView != null)
								coverView.setVisibility(View.INVISIBLE);
							// Progress ticks begin only once the player is prepared.
							scheduleTick();
						}
					}, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							onVideoCompleted();
						}
					}, null);
		}
	}

	protected void pauseVideo() {
		playRequested = false;
		cancelPendingTasks();
		if(videoPlayer != null && videoPlayer.isAttached(tag)) {
			// The position must be read before detaching, since getPosition() is only used while
			// attached.
			resumePosition = videoPlayer.getPosition();
			videoPlayer.detach(tag);
		}
		if(coverView != null)
			coverView.setVisibility(View.VISIBLE);
	}

	// the next start continues where the video was paused
	protected void resumeVideo() {
		resuming = true;
	}

	// the next start plays the video from its beginning
	protected void stopVideo() {
		resuming = false;
		resumePosition = 0;
	}

	protected void mute() {
		setMute(true);
	}

	protected void unmute() {
		setMute(false);
	}

	private void setMute(boolean muted) {
		this.muted = muted;
		if(videoPlayer != null && videoPlayer.isAttached(tag))
			videoPlayer.setMuted(muted);
		// The bars are active while muted, matching the initial state: muted starts true and
		// createExtraView activates the bars.
		if(extraView != null && muted)
			extraView.activateBars();
		else if(extraView != null)
			extraView.deactivateBars();
	}

	protected void startCountdown() {
		if(countdownView != null)
			countdownView.setVisibility(View.VISIBLE);
	}

	protected void stopCountdown() {
		if(countdownView != null)
			countdownView.setVisibility(View.INVISIBLE);
	}

	protected void cancelPendingTasks() {
		if(handler != null)
			handler.removeCallbacks(tick);
	}

	protected void onEndCardShown() {
		resumeOnShow = true;
	}

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if(videoPlayer != null && videoPlayer.isAttached(tag)) {
				int position = videoPlayer.getPosition();
				for(ProgressCallback callback : trackedViews)
					callback.onProgress(position);
				// The tick reschedules itself only while attached, so detaching ends the loop.
				scheduleTick();
			}
		}
	};

	private void scheduleTick() {
		if(handler != null) {
			// Removing first keeps at most one tick pending.
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, TICK);
		}
	}

	private void onVideoCompleted() {
		cancelPendingTasks();
		if(videoPlayer != null)
			videoPlayer.detach(tag);
		// The next start plays from position 0.
		stopVideo();
		for(ProgressCallback callback : trackedViews)
			callback.onFinished();
		// A splash card closes itself when its video ends.
		if(adType == SceneType.SPLASH && activity != null)
			activity.onBackPressed();
	}

	//------- the components
	protected View createBackgroundView(int width, int height) {
		FixedSizeTextureView videoView = new FixedSizeTextureView(activity, width, height);
		videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
				surface = new Surface(texture);
				// a video that started before its surface restarts into it
				if(playRequested && videoPlayer != null && videoPlayer.isAttached(tag)) {
					pauseVideo();
					resumeVideo();
					startVideo();
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
				surface = null;
				// Returning true lets the TextureView release the texture; surface is nulled so no
				// later prepare uses it.
				return true;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture texture) {
			}
		});
		videoView.setOnClickListener(clickListener);
		return videoView;
	}

	private int getCloseSize() {
		// Sizes come from the first available source: body, then engage, then content sizes.
		if(bodySizes != null)
			return bodySizes.getSize(SO_CLOSE_BUTTON_SIZE);
		if(engageSizes != null)
			return engageSizes.getSize(LayoutScaler.LayoutKey.GENERAL_CLOSE_SIZE);
		return contentSizes.getValue(ScreenAdapter.LayoutElement.GENERAL_CLOSE_SIZE);
	}

	private CountdownButton createCountdownButton(int showAfter) {
		LayoutParams params = new LayoutParams(getCloseSize(), getCloseSize());
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		CountdownButton button = new CountdownButton(activity, showAfter);
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		button.setLayoutParams(params);
		button.setBackgroundDrawable(resources.getDrawable("btn_single_close_nm.png"));
		button.setOnTouchListener(TouchFeedbackHelper.createTouchListener(
				resources.getDrawable("btn_single_close_at.png"), resources.getDrawable("btn_single_close_nm.png")));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(activity != null)
					activity.onBackPressed();
			}
		});
		return button;
	}

	// shown once the video has played a while; a card without video has nothing to skip
	protected CountdownButton createSkipButton() {
		CountdownButton button = null;
		if(hasVideo) {
			button = createCountdownButton(SKIP_DELAY);
			// Tracked so it receives progress and appears after SKIP_DELAY.
			trackedViews.add(button);
		}
		return button;
	}

	@SuppressWarnings("unchecked")
	protected <T extends ImageButton & ProgressCallback> T createCloseButton() {
		// A delay of 0 makes the close button visible at once. The cast holds because
		// CountdownButton is both an ImageButton and a ProgressCallback.
		return (T) createCountdownButton(0);
	}

	protected ElementView createExtraView() {
		// Without a video or body sizes there is no mute control.
		if(!hasVideo || bodySizes == null)
			return null;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT
				, bodySizes.getSize(SPLASH_AUDIO_CONTROL_HEIGHT));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = bodySizes.getSize(SPLASH_AUDIO_WAVE_MARGIN_LEFT) + getSideMargin();
		params.topMargin = bodySizes.getSize(SPLASH_AUDIO_WAVE_MARGIN_TOP);
		ElementView view = ElementView.create(activity
				, new DefaultElementLayout(adType, resources, bodySizes), params);
		view.setOnClickListener(createMuteListener());
		// The bars start active to match the initial muted state.
		view.activateBars();
		return view;
	}

	protected View.OnClickListener createMuteListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(muted) {
					unmute();
					if(listener != null)
						listener.onUnmute();
				}
				else {
					mute();
					if(listener != null)
						listener.onMute();
				}
			}
		};
	}

	protected View.OnClickListener createOverlayClickListener() {
		return createMuteListener();
	}

	protected AudioTutorialView createOverlayView() {
		int size = engageSizes != null ? engageSizes.getSize(LayoutScaler.LayoutKey.GENERAL_AUDIO_TUTORIAL_SIZE)
				: contentSizes.getValue(ScreenAdapter.LayoutElement.GENERAL_AUDIO_TUTORIAL_SIZE);
		LayoutParams iconParams = new LayoutParams(size, size);
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		AudioTutorialView view = AudioTutorialView.create(activity, resources, iconParams);
		view.setOnClickListener(createOverlayClickListener());
		return view;
	}

	protected TextView createAdLabel() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label sits at the top on video cards and at the bottom otherwise.
		params.addRule(usesVideoCard() ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = getSideMargin();
		TextView label = new TextView(activity);
		label.setText("AD");
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.argb(128, 0, 0, 0));
		label.setLayoutParams(params);
		return label;
	}

	protected TextView createCountdownView() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = bodySizes.getSize(SPLASH_VIDEO_COUNTDOWN_TOP_MARGIN);
		// The close button's size is added to the margin so the countdown sits to its left.
		params.rightMargin = bodySizes.getSize(SPLASH_VIDEO_COUNTDOWN_RIGHT_MARGIN) + getCloseSize();
		TextView countdown = new TextView(activity);
		countdown.setMaxLines(1);
		countdown.setTextColor(Color.WHITE);
		countdown.setShadowLayer(10, 0, 0, Color.parseColor("#5c5c5c"));
		countdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySizes.getSize(SPLASH_VIDEO_COUNTDOWN_TEXT_SIZE));
		countdown.setLayoutParams(params);
		return countdown;
	}

	protected View createInfoView() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = getSideMargin();
		TextView info = new TextView(activity);
		if(profile.hasAsset(AssetSlot.INFO))
			info.setText(((HtmlSpec) profile.getAsset(AssetSlot.INFO)).getText());
		info.setTextColor(Color.WHITE);
		info.setLayoutParams(params);
		return info;
	}

	/** A close button that shows once the video has played the given time. */
	public static class CountdownButton extends ImageButton implements ProgressCallback {
		private int showAfter = 0;

		public CountdownButton(Activity activity, int showAfter) {
			super(activity);
			this.showAfter = showAfter;
			// A showAfter of 0 or less makes the button visible immediately.
			setVisibility(showAfter > 0 ? View.INVISIBLE : View.VISIBLE);
		}

		@Override
		public void onProgress(int progress) {
			// Once shown the button stays visible; progress never hides it again.
			if(progress >= showAfter)
				setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinished() {
		}
	}
}
