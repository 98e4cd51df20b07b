package app.misc;

/**
 * Handed the result of a request once it has gone through; PurchaseCallback receives the owned
 * purchases this way.
 */
public interface ResultHandler {
    void onSuccess(Object result);
}
