// Stand-in for AndroidX Loader's LoaderManager: hands on to the activity's framework
// android.app.LoaderManager.
package androidx.loader.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.loader.content.Loader;

public class LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final android.app.LoaderManager manager;

    private LoaderManager(android.app.LoaderManager manager) {
        this.manager = manager;
    }

    /**
     * Takes any Activity here, where AndroidX takes a LifecycleOwner that also owns a
     * ViewModelStore.
     */
    public static LoaderManager getInstance(Activity activity) {
        return new LoaderManager(activity.getLoaderManager());
    }

    /**
     * Returns nothing here, where AndroidX's initLoader and restartLoader return the Loader.
     */
    public <D> void initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        manager.initLoader(id, args, adapt(callbacks));
    }

    public <D> void restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        manager.restartLoader(id, args, adapt(callbacks));
    }

    /** The loaders the callbacks create are framework loaders (see CursorLoader), so the casts hold. */
    @SuppressWarnings("unchecked")
    private static <D> android.app.LoaderManager.LoaderCallbacks<D> adapt(final LoaderCallbacks<D> callbacks) {
        return new android.app.LoaderManager.LoaderCallbacks<D>() {
            @Override
            public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
                return (android.content.Loader<D>) callbacks.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(android.content.Loader<D> loader, D data) {
                callbacks.onLoadFinished((Loader<D>) loader, data);
            }

            @Override
            public void onLoaderReset(android.content.Loader<D> loader) {
                callbacks.onLoaderReset((Loader<D>) loader);
            }
        };
    }
}
