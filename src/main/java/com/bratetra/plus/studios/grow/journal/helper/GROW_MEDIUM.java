/*
 * Growing media, which UIManager maps to index 0 for SOIL and 1 for HYDRO.
 */
package com.bratetra.plus.studios.grow.journal.helper;

public enum GROW_MEDIUM {SOIL, HYDRO}
