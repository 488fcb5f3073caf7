/*
 * Contract for objects whose id can be set from a string.
 */
package com.elranix.interlock.manager.dbo;

public interface IPrimaryKey {
	public void setId(String id);
}
