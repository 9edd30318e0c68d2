/*
 * Declares an enum type that has no constants and therefore no values.
 */
package io.draveza.model;

public enum DravezaMetadataKeyType {
    ;
}
