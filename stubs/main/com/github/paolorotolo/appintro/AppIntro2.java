// Stand-in for AppIntro's AppIntro2: the intro activity; only the colour of its bottom bar is kept.
package com.github.paolorotolo.appintro;

import androidx.fragment.app.FragmentActivity;

public class AppIntro2 extends FragmentActivity {
    private int barColor;

    public void setBarColor(int color) {
        barColor = color;
    }

    public int getBarColor() {
        return barColor;
    }
}
