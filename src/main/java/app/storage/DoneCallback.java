/*
 * Result callback for a save: success or error, with no value.
 */
package app.storage;

public interface DoneCallback
{
    void onSuccess();

    void onError();
}
