package example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrobex.sdk.BannerAD;
import com.torrobex.sdk.BannerADHelper;
import com.torrobex.sdk.ContentADHelper;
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
	LinearLayout root;
	ListView listView;
	final List<String> rows = new ArrayList<String>();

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
		if (bannerHelper != null) {
			banner.onStart();
			stream.onResume();
			content.start();
			flip.onStart();
			return;
		}
		bannerHelper = new BannerADHelper(this, "GAME_BANNER");
		banner = bannerHelper.requestAD();
		banner.setAdListener(() -> banner.onStart());
		root.addView(banner, new LinearLayout.LayoutParams(-1, 80));

		for (int i = 0; i < 20; i++) {
			rows.add("Row " + i);
		}
		stream = new StreamHelper(this, "STREAM");
		listView = new ListView(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				return stream.isAd(pos) ? stream.getAD(pos) : super.getView(pos, null, parent);
			}
		};
		stream.setListener(pos -> {
			rows.add(Math.min(pos, rows.size()), "ad");
			adapter.notifyDataSetChanged();
			return pos;
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(stream);
		stream.setActive();
		root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));

		content = new ContentADHelper(this, "CONTENT");
		ViewPager pager = pager(position -> position == 0 ? content.requestAD(position) : null);
		pager.setOnPageChangeListener(content);

		flip = new FlipADHelper(this, "FLIP");
		ViewPager flipPager = pager(position -> position == 1 ? flip.requestAD(position) : null);
		flipPager.setOnPageChangeListener(flip);
		flip.setActive();
	}

	interface Pages {
		View ad(int position);
	}

	// three pages: the helper's ad page where the host puts it, text pages else
	private ViewPager pager(final Pages pages) {
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.ad(position);
				if (page == null) {
					page = new TextView(HostActivity.this);
					((TextView) page).setText("Page " + position);
				}
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		root.addView(pager, new LinearLayout.LayoutParams(-1, 100));
		return pager;
	}

	@Override
	protected void onStop() {
		banner.onStop();
		stream.onPause();
		content.stop();
		flip.onStop();
		I2WAPI.onActivityPause(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		bannerHelper.destory();
		stream.release();
		content.destroy();
		flip.destroy();
		super.onDestroy();
	}
}
