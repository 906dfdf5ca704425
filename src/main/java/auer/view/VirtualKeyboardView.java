/*
 * Seven-button directional pad view: InitView fills the inherited imageView array from layout ids,
 * then hands over to the base class's InitView.
 */
package auer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnerel.STAR.zhtw.normal.R;

public class VirtualKeyboardView extends KeyViewAbstract {

	public VirtualKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VirtualKeyboardView(Context context) {
		super(context);
	}
	@Override
	public void InitView() {
		int index = 0;
        // Slot order is up 0, down 1, left 2, right 3, fire 4, left soft 5, right soft 6.
        imageView = new ImageView[7];
		imageView[index++] = (ImageView) findViewById(R.id.upImageView2);
		imageView[index++] = (ImageView) findViewById(R.id.downImageView8);
		imageView[index++] = (ImageView) findViewById(R.id.leftImageView4);
		imageView[index++] = (ImageView) findViewById(R.id.rightImageView6);
		imageView[index++] = (ImageView) findViewById(R.id.fireView);
        imageView[index++] = (ImageView) findViewById(R.id.left_SoftImageView10);
        imageView[index++] = (ImageView) findViewById(R.id.right_SoftImageView11);
		// Called last, so every slot is already assigned.
		super.InitView();
	}

}
