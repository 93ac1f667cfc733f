// Stand-in for AndroidX AppCompat's ActionBar: hands each call on to the framework
// android.app.ActionBar of the window.
package androidx.appcompat.app;

import android.view.View;

/**
 * Concrete and driving the framework bar, unlike AppCompat's abstract ActionBar, which draws its
 * own.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(View view) {
        bar.setCustomView(view);
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }

    public void hide() {
        bar.hide();
    }
}
