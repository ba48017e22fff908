/*
 * One tab: display name, fragment class name and its arguments.
 */
package com.bridania.master.festtab;

import java.util.List;

public final class TabConfig {
	public String name;
	public String fragmentClass;
	public List<TabArgument> arguments;
}
