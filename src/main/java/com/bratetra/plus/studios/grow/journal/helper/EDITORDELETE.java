/*
 * Actions a journal or week menu reports; createNewGrowDialog also takes NEW and EDIT_NAME.
 */
package com.bratetra.plus.studios.grow.journal.helper;

public enum EDITORDELETE {EDIT_NAME, DELETE, NEW, MODIFY_DATE, ARCHIVED, EXPORT}
