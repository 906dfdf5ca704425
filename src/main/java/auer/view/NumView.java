/*
 * Twelve-button key view built on KeyViewAbstract: InitView looks up its ImageViews by resource id
 * into the inherited imageView array, then passes control to the base class's InitView.
 */
package auer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnerel.STAR.zhtw.normal.R;

public class NumView extends KeyViewAbstract {

	public NumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumView(Context context) {
		super(context);
	}

	@Override
	public void InitView() {
		// Array position is the button's slot, so the lookup order below fixes which image sits at
		// each index.
		imageView = new ImageView[12];
		int index = 0;
		imageView[index++] = (ImageView) findViewById(R.id.numView0);
		imageView[index++] = (ImageView) findViewById(R.id.numView1);
		imageView[index++] = (ImageView) findViewById(R.id.numView2);
		imageView[index++] = (ImageView) findViewById(R.id.numView3);
		imageView[index++] = (ImageView) findViewById(R.id.numView4);
		imageView[index++] = (ImageView) findViewById(R.id.numView5);
		imageView[index++] = (ImageView) findViewById(R.id.numView6);
		imageView[index++] = (ImageView) findViewById(R.id.numView7);
		imageView[index++] = (ImageView) findViewById(R.id.numView8);
		imageView[index++] = (ImageView) findViewById(R.id.numView9);
		imageView[index++] = (ImageView) findViewById(R.id.numView10);
		// Slot 11 holds numView12; no numView11 lookup appears here.
		imageView[index++] = (ImageView) findViewById(R.id.numView12);
		// Runs only after all twelve slots are assigned; findViewById yields null for an id
		// missing from the inflated layout.
		super.InitView();
	}

	
}
