package com.google.firebase.messaging;

import java.lang.reflect.Constructor;

/**
 * Stand-in for com.google.firebase.messaging.b, a class that the app's shrinker merged into the
 * Firebase package (not served): here the member the app calls, a() giving the constructor of an
 * optional extension class, or ClassNotFoundException when that class is missing.
 */
public interface b {
    Constructor<?> a() throws Exception;
}
