/*
 * Kinds of listed item, each with its own option menu and listener slot in UIManager.
 */
package com.bratetra.plus.studios.grow.journal.helper;

public enum TYPE {GROW, ARCHIVEDGROW, WEEK}
