/*
 * TableType is the abstract serializable base that journal row types share, giving a common title,
 * date, grow id and thumbnail contract.
 */
package com.bratetra.plus.studios.grow.journal.database;

import java.io.Serializable;

public abstract class TableType implements Serializable {
	private static final long serialVersionUID = 5620022639054830419L;

	public abstract String getTitle();

	public abstract String getDate();
	
	public abstract int getGrowId();

	public abstract String getThumbnail();
}
