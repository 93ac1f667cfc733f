// Stand-in for AndroidX AppCompat's SearchView: the framework android.widget.SearchView, with
// AppCompat's query listener type.
package androidx.appcompat.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }

    public SearchView(Context context) {
        super(context);
    }
}
