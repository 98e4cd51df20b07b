/*
 * Result callback for a load: the loaded object, or an error.
 */
package app.storage;

public interface ValueCallback
{
    void onSuccess(Object obj);

    void onError();
}
