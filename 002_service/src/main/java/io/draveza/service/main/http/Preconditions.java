/*
 * Package-private argument checks for the http classes, each failing fast with the given message.
 */
package io.draveza.service.main.http;

class Preconditions {

    public static void checkTrue(boolean predicate, String message) {
        if (!predicate)
            throw new AssertionError(message);
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null)
            throw new IllegalArgumentException(message + " should not be null!");

        // Returning the reference lets callers check and assign in one expression.
        return reference;
    }

}
