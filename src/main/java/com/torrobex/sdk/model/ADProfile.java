package com.torrobex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of the ad list:
 * {"id","format","group","billing","weight","slot","start_time","end_time",
 *  "hours":[active hours],"freq_cap":shows a day,"app_key",
 *  "assets":{SLOT:{"type":"image|video|text","url","file","size","md5","width","height","duration","text","html"}},
 *  "config":{KEY:int},"events":{trigger:{event:{"action","url","block"}}}}
 */
public class ADProfile implements Parcelable {

	// keep the order: CreativeRegistry keys on the ordinal
	public enum ADFormat {
		SPLASH_IMAGE,
		SPLASH_ANIMATION,
		SPLASH_VIDEO_STICKER,
		SPLASH_VIDEO_ENDCARD,
		SPLASH_VIDEO_SYNCHCARD,
		SPLASH_VIDEO_APPCARD,
		SPLASH_WEBVIEW,
		SPLASH_VIDEO_CUSTOMCARD,
		SPLASH2_IMAGE_GENERAL_P,
		SPLASH2_IMAGE_GENERAL_L,
		SPLASH2_VIDEO_GENERAL_P,
		SPLASH2_VIDEO_GENERAL_L,
		SPLASH2_IMAGE_APPINSTALL_P,
		SPLASH2_IMAGE_APPINSTALL_L,
		SPLASH2_VIDEO_APPINSTALL_L,
		SPLASH2_VIDEO_ROTATE_P,
		SPLASH_IMAGE_GAMECARD_PORTRAIT,
		SPLASH_IMAGE_GAMECARD_LANDSCAPE,
		SPLASH_VIDEO_GAMECARD_LANDSCAPE,
		STREAM_IMAGE,
		STREAM_IMAGE_BRANDCARD,
		STREAM_IMAGE_APPCARD,
		STREAM_ANIMATION,
		STREAM_ANIMATION_BRANDCARD,
		STREAM_ANIMATION_APPCARD,
		STREAM_ANIMATION_VBRANDCARD,
		STREAM_ANIMATION_CUSTOMCARD,
		STREAM_VIDEO_APPCARD,
		STREAM_VIDEO_BRANDCARD,
		STREAM_VIDEO_SYNCHCARD,
		STREAM_VIDEO_PULLDOWN,
		STREAM_VIDEO_CUSTOMCARD,
		CONTENT_IMAGE,
		CONTENT_IMAGE_BRANDCARD,
		CONTENT_IMAGE_APPCARD,
		CONTENT_ANIMATION,
		CONTENT_ANIMATION_BRANDCARD,
		CONTENT_ANIMATION_APPCARD,
		CONTENT_ANIMATION_VBRANDCARD,
		CONTENT_ANIMATION_CUSTOMCARD,
		CONTENT_VIDEO_APPCARD,
		CONTENT_VIDEO_BRANDCARD,
		CONTENT_VIDEO_SYNCHCARD,
		CONTENT_VIDEO_PULLDOWN,
		CONTENT_VIDEO_CUSTOMCARD,
		BANNER_IMAGE,
		BANNER_ANIMATION,
		BANNER_VIDEO_SYNCHCARD
	}

	/**
	 * these tests go by the format's name, so renaming a format can change how it is treated
	 */
	public static class AdFormat {

		public static boolean isVideo(ADFormat format) {
			// e.g. SPLASH_VIDEO_STICKER and SPLASH2_VIDEO_GENERAL_P match; STREAM_ANIMATION does
			// not
			return format.name().contains("_VIDEO_");
		}

		// the images of these formats go to the image cache as soon as the profile is ready
		public static boolean isPreloadable(ADFormat format) {
			return !isVideo(format) && format != ADFormat.SPLASH_WEBVIEW;
		}

		// stream views of these formats are pooled apart
		public static boolean isSecondaryFormat(ADFormat format) {
			return isVideo(format);
		}

		// a multi-offer page of these formats is not advanced automatically
		public static boolean isBlocked(ADFormat format) {
			return isVideo(format) || format == ADFormat.SPLASH_WEBVIEW;
		}

		// laid out by LayoutScaler (scaled, landscape) or ScreenAdapter (portrait)
		public static boolean isAdaptive(ADFormat format) {
			// e.g. SPLASH2_IMAGE_GENERAL_P and SPLASH_IMAGE_GAMECARD_PORTRAIT are adaptive; only
			// names ending in _L or _LANDSCAPE are also scaled
			return format.name().startsWith("SPLASH2_") || format.name().contains("_GAMECARD_");
		}

		public static boolean isScaled(ADFormat format) {
			return format.name().endsWith("_L") || format.name().endsWith("_LANDSCAPE");
		}
	}

	public enum AssetSlot {
		/**
		 * asset keys are parsed with valueOf, so an unknown slot name makes the whole profile fail
		 */
		IMAGE1, IMAGE2, IMAGE3, VIDEO, COVER, ICON, ICON2, ICON3, ICON4,
		TITLE2, TITLE3, TITLE4, DESC2, DESC3, DESC4, INFO, APP_NAME, APP_DESCRIPTION,
		MAIN_IMAGE, CUSTOMCARD, ENDCARD1, ENDCARD2, ENDCARD3, TAG, ACTION_BUTTON
	}

	public enum ConfigKey {
		TRANSITION_TIME, DISPLAY_TIME, PRESENTATION_TIME1, PRESENTATION_TIME2, PRESENTATION_TIME3
	}

	public enum BillingType {
		CPM, CPC, CPD, CPH
	}

	/**
	 * stored as an ordinal in AdRecord: keep the order
	 */
	public enum ProfileStatus {
		NEW, DOWNLOADING, READY, MARK_DELETED
	}

	public static class Asset {

		public enum AssetType {
			TEXT, IMAGE, VIDEO
		}

		protected AssetType type;
		protected String url;
		protected String fileName;
		protected String key;
		protected int size;

		public AssetType getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public String getFileName() {
			return fileName;
		}

		public String getKey() {
			return key;
		}

		public int getSize() {
			return size;
		}

		static Asset fromJson(JSONObject json) {
			Asset asset;
			// any type other than "video" or "text" is read as an image
			String type = json.optString("type", "image");
			if (type.equals("video")) {
				VideoAsset video = new VideoAsset();
				video.width = json.optInt("width");
				video.height = json.optInt("height");
				video.duration = json.optInt("duration");
				video.type = AssetType.VIDEO;
				asset = video;
			} else if (type.equals("text")) {
				HtmlSpec spec = new HtmlSpec();
				spec.text = json.optString("text", "");
				// html falls back to the text
				spec.html = json.optString("html", spec.text);
				spec.type = AssetType.TEXT;
				asset = spec;
			} else {
				ImageAsset image = new ImageAsset();
				image.width = json.optInt("width");
				image.height = json.optInt("height");
				image.type = AssetType.IMAGE;
				asset = image;
			}
			asset.url = json.optString("url", null);
			asset.fileName = json.optString("file", null);
			asset.key = json.optString("md5", null);
			// a missing size reads as 0
			asset.size = json.optInt("size");
			return asset;
		}
	}

	public static class ImageAsset extends Asset {
		int width;
		int height;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * a video carries the width and height of an image
	 */
	public static class VideoAsset extends ImageAsset {
		int duration;

		public int getDuration() {
			return duration;
		}
	}

	public static class HtmlSpec extends Asset {
		String text;
		String html;

		public String getText() {
			return text;
		}

		public String getHtml() {
			return html;
		}
	}

	public static class AssetSet {
		private Map<AssetSlot, Asset> assets = new HashMap<AssetSlot, Asset>();

		public List<AssetSlot> getSlots() {
			return new ArrayList<AssetSlot>(assets.keySet());
		}

		public Asset getAsset(AssetSlot slot) {
			return assets.get(slot);
		}
	}

	public static class TriggerResponse implements Parcelable {
		private String url;
		private String action;
		private boolean block;

		public TriggerResponse(String url, String action, boolean block) {
			this.url = url;
			this.action = action;
			this.block = block;
		}

		public String getUrl() {
			return url;
		}

		// REDIRECT, INSTALL, TRACKING or NONE
		public String getAction() {
			return action;
		}

		public boolean shouldBlock() {
			return block;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(url);
			dest.writeString(action);
			// read back in the same order: url, action, then block as 1 or 0
			dest.writeInt(block ? 1 : 0);
		}

		public static final Parcelable.Creator<TriggerResponse> CREATOR = new Parcelable.Creator<TriggerResponse>() {
			@Override
			public TriggerResponse createFromParcel(Parcel in) {
				return new TriggerResponse(in.readString(), in.readString(), in.readInt() == 1);
			}

			@Override
			public TriggerResponse[] newArray(int size) {
				return new TriggerResponse[size];
			}
		};
	}

	public class Triggers {
		// the response for a trigger, else the one every trigger ("*") shares
		public TriggerResponse getResponse(String trigger, EventType type) {
			// a trigger whose map lacks the type falls back to "*"; null when neither has it
			Map<EventType, TriggerResponse> responses = events.get(trigger);
			if (responses == null || !responses.containsKey(type)) {
				responses = events.get("*");
			}
			return responses == null ? null : responses.get(type);
		}
	}

	private JSONObject json;
	private int adId;
	private ADFormat format;
	private String groupName;
	private String appKey;
	private BillingType billingType = BillingType.CPM;
	private ProfileStatus status = ProfileStatus.NEW;
	private int weight;
	private int slot;
	private long startTime;
	private long endTime;
	private boolean[] activeHours = new boolean[24];
	private int frequencyCap;
	private long loadedTime;
	private AssetSet assetSet = new AssetSet();
	private Map<ConfigKey, Integer> configs = new HashMap<ConfigKey, Integer>();
	private Map<String, Map<EventType, TriggerResponse>> events = new HashMap<String, Map<EventType, TriggerResponse>>();

	/**
	 * returns null on any failure: a missing id or format, an unknown format, billing, slot or
	 * config key, or an hour outside 0..23; the error is logged only in development builds
	 */
	public static ADProfile fromJson(JSONObject json) {
		try {
			ADProfile p = new ADProfile();
			p.json = json;
			p.adId = json.getInt("id");
			p.format = ADFormat.valueOf(json.getString("format"));
			p.groupName = json.optString("group", null);
			p.appKey = json.optString("app_key", null);
			p.billingType = BillingType.valueOf(json.optString("billing", "CPM"));
			p.weight = json.optInt("weight");
			p.slot = json.optInt("slot");
			p.startTime = json.optLong("start_time", 0);
			// with no end_time the ad never ends, so isValid's end >= start holds
			p.endTime = json.optLong("end_time", Long.MAX_VALUE);
			// 0 or missing means no cap (see isCapReached)
			p.frequencyCap = json.optInt("freq_cap");
			JSONArray hours = json.optJSONArray("hours");
			for (int h = 0; h < 24; h++) {
				// with no "hours" every hour is active; an empty array leaves none active
				p.activeHours[h] = (hours == null);
			}
			for (int i = 0; hours != null && i < hours.length(); i++) {
				p.activeHours[hours.getInt(i)] = true;
			}
			JSONObject assets = json.optJSONObject("assets");
			for (Iterator<String> it = assets == null ? null : assets.keys(); it != null && it.hasNext(); ) {
				String name = it.next();
				p.assetSet.assets.put(AssetSlot.valueOf(name), Asset.fromJson(assets.getJSONObject(name)));
			}
			JSONObject config = json.optJSONObject("config");
			for (Iterator<String> it = config == null ? null : config.keys(); it != null && it.hasNext(); ) {
				String name = it.next();
				p.configs.put(ConfigKey.valueOf(name), config.getInt(name));
			}
			JSONObject events = json.optJSONObject("events");
			for (Iterator<String> it = events == null ? null : events.keys(); it != null && it.hasNext(); ) {
				String trigger = it.next();
				JSONObject byType = events.getJSONObject(trigger);
				Map<EventType, TriggerResponse> responses = new HashMap<EventType, TriggerResponse>();
				for (Iterator<String> types = byType.keys(); types.hasNext(); ) {
					String type = types.next();
					JSONObject r = byType.getJSONObject(type);
					// upper-cased in Locale.US so the device locale cannot change the letters; the
					// default is NONE
					responses.put(EventType.parse(type), new TriggerResponse(r.optString("url", null)
							, r.optString("action", "NONE").toUpperCase(Locale.US), r.optBoolean("block")));
				}
				p.events.put(trigger, responses);
			}
			return p;
		} catch (Exception e) {
			if (SdkConfig.isDevelopment) {
				Logger.error(e);
			}
		}
		return null;
	}

	public JSONObject toJson() {
		// the JSON the profile was parsed from; status and loaded time are not in it
		return json;
	}

	public boolean isValid() {
		return format != null && groupName != null && endTime >= startTime;
	}

	public boolean isValidFor(String key) {
		// a profile with no app_key is valid for any app
		return isValid() && (appKey == null || appKey.equals(key));
	}

	public int getAdId() {
		return adId;
	}

	public ADFormat getFormat() {
		return format;
	}

	// the placement group the ad is booked for
	public String getGroupName() {
		return groupName;
	}

	public AssetSet getAssetSet() {
		return assetSet;
	}

	public boolean hasAsset(AssetSlot slot) {
		return assetSet.assets.containsKey(slot);
	}

	public Asset getAsset(AssetSlot slot) {
		return assetSet.getAsset(slot);
	}

	public boolean hasConfig(ConfigKey key) {
		return configs.containsKey(key);
	}

	public int getConfigValue(ConfigKey key) {
		Integer value = configs.get(key);
		// a missing key reads as 0; hasConfig tells the two apart
		return value == null ? 0 : value;
	}

	public BillingType getBillingType() {
		return billingType;
	}

	public ProfileStatus getStatus() {
		return status;
	}

	public void setStatus(ProfileStatus status) {
		this.status = status;
	}

	public void setLoadedTime(long time) {
		this.loadedTime = time;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getSlot() {
		return slot;
	}

	public int getWeight() {
		return weight;
	}

	public boolean isExpired() {
		// on the device clock, not the store's server-corrected time
		return endTime < System.currentTimeMillis();
	}

	public boolean isActiveAt(int hour) {
		// hour must be 0..23
		return activeHours[hour];
	}

	// true when the frequency cap is reached by the shows counted so far
	public boolean isCapReached(long now, int shownCount) {
		// e.g. a cap of 3 is reached once shownCount is 3
		return frequencyCap > 0 && shownCount >= frequencyCap;
	}

	public Map<String, Map<EventType, TriggerResponse>> getEvents() {
		return events;
	}

	public Triggers getTriggers() {
		return new Triggers();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// only the JSON, status and loaded time travel; the rest is rebuilt by fromJson on the
		// other side
		dest.writeString(json.toString());
		dest.writeString(status.name());
		dest.writeLong(loadedTime);
	}

	public static final Parcelable.Creator<ADProfile> CREATOR = new Parcelable.Creator<ADProfile>() {
		@Override
		public ADProfile createFromParcel(Parcel in) {
			try {
				ADProfile p = fromJson(new JSONObject(in.readString()));
				// a null profile from fromJson throws here, so any failure yields null
				p.status = ProfileStatus.valueOf(in.readString());
				p.loadedTime = in.readLong();
				return p;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public ADProfile[] newArray(int size) {
			return new ADProfile[size];
		}
	};
}
