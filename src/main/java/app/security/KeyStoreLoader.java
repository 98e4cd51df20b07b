package app.security;

import java.security.KeyStore;

/**
 * The device's trust store, which ServerCall looks through when the config request fails its TLS
 * handshake: if every certificate in it has expired, the device's own store is out of date.
 */
public final class KeyStoreLoader {

    private KeyStoreLoader() {
    }

    /** The system CA store ("AndroidCAStore"), loaded; the platform's default type elsewhere. */
    public static KeyStore loadCertificateStore() throws Exception {
        KeyStore store;
        try {
            store = KeyStore.getInstance("AndroidCAStore");
        } catch (java.security.KeyStoreException e) {
            store = KeyStore.getInstance(KeyStore.getDefaultType());
        }
        store.load(null, null);
        return store;
    }
}
