// Stand-in for AndroidX AppCompat's ActionBar (shrunk name a): hands each call on to the
// framework android.app.ActionBar of the window.
package androidx.appcompat.app;

import android.view.View;

public class a {
    private final android.app.ActionBar bar;

    a(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void t(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void v(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void w(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void r(View view) {
        setCustomView(view);
    }

    public void u(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(View view) {
        bar.setCustomView(view);
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }

    public void k() {
        bar.hide();
    }
}
