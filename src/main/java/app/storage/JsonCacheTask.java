/*
 * Loads or saves one value in CacheManager.store as Gson JSON on a background thread.
 * doInBackground reads and parses, or serialises and writes, and records any exception in ex.
 * onPostExecute then reports to the listener: a ValueCallback when loading, a DoneCallback when
 * saving.
 */
package app.storage;

import android.os.AsyncTask;

import java.lang.reflect.Type;

public final class JsonCacheTask extends AsyncTask<Void, Void, Object>
{
    public final String key;
    /**
     * Must match mode, ValueCallback for mode 0 and DoneCallback otherwise, or the cast in
     * onPostExecute fails; null means nothing is reported.
     */
    public final Object listener;
    /**
     * For a load, this is the Class to parse into; for a save, it is the object to store.
     */
    public final Object obj;
    public Exception ex;
    public final int mode; // 0=load, other=save

    public JsonCacheTask(int mode, String key, Object obj, Object listener)
    {
        this.mode = mode;
        this.key = key;
        this.listener = listener;
        this.obj = obj;
        this.ex = null;
    }

    @Override
    public final Object doInBackground(Void... params)
    {
        if(mode == 0) // load
        {
            try
            {
                String value = CacheManager.store.read(key).value;
                Class classOfT = (Class) obj; // may be null
                Object result = classOfT != null ? CacheManager.gson.fromJson(value, classOfT) : CacheManager.gson.fromJson(value, (Type) null);
                if(result == null)
                {
                    // A null parse result becomes an error, so the listener gets onError instead
                    // of onSuccess(null).
                    throw new NullPointerException();
                }
                return result;

            } catch(Exception ex) {
                this.ex = ex;
                return null;
            }
        }
        else // save
        {
            try
            {
                String value = CacheManager.gson.toJson(obj);
                CacheManager.store.write(key, value);
            } catch(Exception ex) {
                this.ex = ex;
            }
            // A save returns nothing; success or failure is carried only by ex.
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object value)
    {
        if(mode == 0) // load
        {
            ValueCallback cb = (ValueCallback) listener;
            if(cb != null) {
                if(ex == null) {
                    cb.onSuccess(value);
                } else {
                    cb.onError();
                }
            }
        }
        else // save
        {
            DoneCallback cb = (DoneCallback) listener;
            if(cb != null) {
                if(ex == null) {
                    cb.onSuccess();
                } else {
                    cb.onError();
                }
            }
        }
    }
}
