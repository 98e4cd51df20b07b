/*
 * Wraps one ImageLoader in a Serializable holder whose reference is fixed at construction.
 */
package app.ui2;

import app.callback.ImageLoader;

import java.io.Serializable;

public final class ServiceHolder implements Serializable {
    public final ImageLoader service;

    public ServiceHolder(ImageLoader service) {
        this.service = service;
    }
}
