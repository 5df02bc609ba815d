package com.valdedor.homeshopping.stub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.MainActivity;
import com.valdedor.homeshopping.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (see README): starts the stand-in shop server, launches the launcher activity
 * under Robolectric, the app's host here, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Constant.BASE_URL = ShopServer.start();
        System.out.println("Stand-in shop server at " + Constant.BASE_URL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SliderLayout top = (SliderLayout) activity.findViewById(R.id.slider);
        SliderLayout hotNow = (SliderLayout) activity.findViewById(R.id.hotNowSlider);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (activity.findViewById(R.id.sliderLoader).isShown()
                || activity.findViewById(R.id.hotNowLoader).isShown())) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        System.out.println("Home screen, title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        System.out.println("Top slider: " + slides(top) + " slides");
        System.out.println("HOT NOW slider: " + slides(hotNow) + " slides");
    }

    private static int slides(SliderLayout slider) {
        SliderAdapter adapter = ReflectionHelpers.getField(slider, "mSliderAdapter");
        return slider.isShown() ? adapter.getCount() : 0;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
