/*
 * Shows a product's image URLs as swipeable slides in a themed Dialog. Callers construct it, pass
 * the list through setImages and then show it. onCreate sets the layout and builds one slide per
 * entry, so the list must be set before the first show or the loop fails on null.
 */
package com.valdedor.homeshopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.valdedor.homeshopping.R;

import java.util.List;

public class ProductGalleryDialog extends Dialog {

	private List<String> images;

	public ProductGalleryDialog(Context context, int theme) {
		super(context, theme);
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_productgallery);
		initControls();
	}

	private void initControls() {
		SliderLayout slider = (SliderLayout) findViewById(R.id.slider);
		slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
		// With auto-cycling stopped, slides change only when the user swipes.
		slider.stopAutoCycle();
		for (String image : getImages()) {
			DefaultSliderView sliderView = new DefaultSliderView(getContext());
			sliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
			// Each slide falls back to a bundled placeholder image when its own image cannot be
			// loaded.
			sliderView.error(R.drawable.sample_image);
			sliderView.image(image);
			slider.addSlider(sliderView);
		}
	}
}
