/*
 * Declares a single contract for objects that supply a text label.
 */
package com.bridania.master.profile;

public interface LabelProvider{
	
	public String getLabel();

}
