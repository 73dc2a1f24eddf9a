/*
 * Callback that UIManager's option dialog calls with the picked action, one listener per TYPE.
 */
package com.bratetra.plus.studios.grow.journal.helper;

public interface OnEditOrDeleteListener {

    public void onEditOrDelete(EDITORDELETE e);

}
