/*
 * The three plugin kinds a factory can be asked for.
 */
package io.draveza.service.main.plugin;

/**
 * The factory builds implementation class names from these names, so renaming a constant breaks
 * the lookup.
 */
public enum DravezaPluginType {
    Native,
    Unity3D,
    NDK
}
