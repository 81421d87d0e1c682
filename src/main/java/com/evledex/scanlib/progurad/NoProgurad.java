package com.evledex.scanlib.progurad;

/**
 * Marks the classes of the library's public surface, which keep their names.
 */
public interface NoProgurad {
}
