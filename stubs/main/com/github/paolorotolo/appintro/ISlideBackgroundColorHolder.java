// Stand-in for AppIntro's ISlideBackgroundColorHolder: a slide whose background colour the intro can change.
package com.github.paolorotolo.appintro;

public interface ISlideBackgroundColorHolder {
    int getDefaultBackgroundColor();

    void setBackgroundColor(int backgroundColor);
}
