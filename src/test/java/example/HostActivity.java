package example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.BannerAD;
import com.torrobex.sdk.BannerADHelper;
import com.torrobex.sdk.ContentADHelper;
import com.torrobex.sdk.FlipADDeferHelper;
import com.torrobex.sdk.FlipADHelper;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.StreamHelper;

import java.util.ArrayList;
import java.util.List;

// The README's example: a host app that places the SDK's banner, stream, content and flip ads
public class HostActivity extends Activity {

	BannerADHelper bannerHelper;
	BannerAD banner;
	StreamHelper stream;
	ContentADHelper content;
	FlipADHelper flip;
	FlipADDeferHelper flipDefer;
	LinearLayout root;
	ListView listView;
	ViewPager contentPager;
	ViewPager flipPager;
	final List<String> rows = new ArrayList<String>();
	/**
	 * changed in place by the defer listener; the flip pager's adapter counts this same list
	 */
	final List<String> flipPages = titles(8);
	final Handler handler = new Handler();

	// the content ad is there once the SDK has fetched it (its first request starts that): till then page 0 is
	// text; the pager doesn't report its first page as selected
	final Runnable contentCheck = new Runnable() {
		public void run() {
			if (content.requestAD(0) == null) {
				// checked again every 250 ms until the ad exists; onDestroy removes the check
				handler.postDelayed(this, 250);
				return;
			}
			// page 0's TextView is POSITION_NONE, so this rebuilds it as the ad
			contentPager.getAdapter().notifyDataSetChanged();
			content.onPageSelected(0);
			content.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		setContentView(root);
	}

	@Override
	protected void onStart() {
		super.onStart();
		I2WAPI.init(this);
		I2WAPI.onActivityResume(this);
		// on a restart the helpers already exist and are only started again; they are built once
		if (bannerHelper != null) {
			banner.onStart();
			stream.onResume();
			content.start();
			flip.onStart();
			flipDefer.onStart();
			return;
		}
		bannerHelper = new BannerADHelper(this, "GAME_BANNER");
		banner = bannerHelper.requestAD();
		banner.setAdListener(() -> banner.onStart());
		// the banner sizes itself in a RelativeLayout once its ad is ready
		RelativeLayout bannerBox = new RelativeLayout(this);
		bannerBox.addView(banner);
		// full width, 80 px high
		root.addView(bannerBox, new LinearLayout.LayoutParams(-1, 80));

		for (int i = 0; i < 40; i++) {
			rows.add("Row " + i);
		}
		stream = new StreamHelper(this, "STREAM");
		listView = new ListView(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				View ad = stream.getAD(pos);
				// convertView may be an ad's view, which ArrayAdapter must not reuse as its text
				// row, so a new row is made
				return ad != null ? ad : super.getView(pos, null, parent);
			}
		};
		stream.setListener(pos -> {
			// clamped so an ad position past the end is added at the end instead of throwing; the
			// listener returns pos as given
			rows.add(Math.min(pos, rows.size()), "ad");
			adapter.notifyDataSetChanged();
			return pos;
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(stream);
		stream.setActive();
		// height 0 and weight 1: the list takes the height the banner and pagers leave
		root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));

		content = new ContentADHelper(this, "CONTENT");
		// only page 0 can hold the content ad
		contentPager = pager(300, titles(3), position -> position == 0 ? content.requestAD(position) : null);
		contentPager.setOnPageChangeListener(content);
		handler.post(contentCheck);

		// one pager for both flip helpers: FlipADHelper's page at 1, FlipADDeferHelper's where its listener puts it
		flip = new FlipADHelper(this, "FLIP");
		flipDefer = new FlipADDeferHelper(this, "FLIP");
		flipPager = pager(100, flipPages, position -> position == 1 ? flip.requestAD(position) : flipDefer.getAD(position));
		flipDefer.setAppADListener(position -> {
			// the title list grows with the ad, so the count matches and later pages move on by
			// one
			flipPages.add(position, "ad");
			flipPager.getAdapter().notifyDataSetChanged();
			return position;
		});
		// a ViewPager keeps one such listener, so this one forwards to both helpers
		flipPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				flip.onPageSelected(position);
				flipDefer.onPageSelected(position);
			}

			public void onPageScrollStateChanged(int state) {
				flip.onPageScrollStateChanged(state);
				flipDefer.onPageScrollStateChanged(state);
			}

			public void onPageScrolled(int position, float offset, int pixels) {
			}
		});
		flip.setActive();
	}

	interface Pages {
		View ad(int position);
	}

	static List<String> titles(int count) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			titles.add("Page " + i);
		}
		return titles;
	}

	// the helper's ad page where it gives one, text pages else (asked again when the pages change)
	private ViewPager pager(int height, final List<String> names, final Pages pages) {
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return names.size();
			}

			public int getItemPosition(Object object) {
				// text pages are rebuilt on each change so they may become ad pages; ad pages keep
				// their place
				return object instanceof TextView ? POSITION_NONE : POSITION_UNCHANGED;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.ad(position);
				if (page == null) {
					page = new TextView(HostActivity.this);
					((TextView) page).setText(names.get(position));
				}
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		root.addView(pager, new LinearLayout.LayoutParams(-1, height));
		return pager;
	}

	@Override
	protected void onStop() {
		banner.onStop();
		stream.onPause();
		content.stop();
		flip.onStop();
		flipDefer.onStop();
		I2WAPI.onActivityPause(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		bannerHelper.destory();
		stream.release();
		content.destroy();
		flip.destroy();
		flipDefer.destroy();
		// so the content check can't run after the helpers are destroyed
		handler.removeCallbacks(contentCheck);
		super.onDestroy();
	}
}
