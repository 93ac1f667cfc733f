// Stand-in for AndroidX Loader's LoaderManager under its shrunk name c.n.a.a: b(activity) is
// getInstance; the callbacks a_2 use the shrunk names t (create), r (finished), x (reset).
// The work is done by androidx.loader.app.LoaderManager.
package c.n.a;

import android.app.Activity;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import c.n.b.c_2;

public class a extends LoaderManager {

    public interface a_2<D> extends LoaderManager.LoaderCallbacks<D> {
        c_2<D> t(int id, Bundle args);

        void r(c_2<D> loader, D data);

        void x(c_2<D> loader);

        @Override
        default Loader<D> onCreateLoader(int id, Bundle args) {
            return t(id, args);
        }

        // The loader is the one t() created, so it is a c_2.
        @Override
        default void onLoadFinished(Loader<D> loader, D data) {
            r((c_2<D>) loader, data);
        }

        @Override
        default void onLoaderReset(Loader<D> loader) {
            x((c_2<D>) loader);
        }
    }

    private a(android.app.LoaderManager manager) {
        super(manager);
    }

    public static a b(Activity activity) {
        return new a(activity.getLoaderManager());
    }
}
