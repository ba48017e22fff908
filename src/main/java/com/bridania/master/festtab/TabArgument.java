/*
 * One typed key and string value for a tab's argument Bundle.
 */
package com.bridania.master.festtab;

public final class TabArgument {
	public String type;
    public String key;
	public String value;

}
