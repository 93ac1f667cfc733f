// Stand-in for AndroidX AppCompat's SearchView: the framework android.widget.SearchView, with
// AppCompat's query listener under its shrunk method names (w = submit, q = text changed).
package androidx.appcompat.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public interface OnQueryTextListener {
        boolean w(String query);

        boolean q(String newText);
    }

    public SearchView(Context context) {
        super(context);
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.w(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.q(newText);
            }
        });
    }
}
