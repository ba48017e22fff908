/*
 * Holds a parsed tab screen: title, default page index and tabs.
 */
package com.bridania.master.festtab;

import java.util.List;

public final class FestTabConfig {
	public String title;
	public int defaultTab;
	public List<TabConfig> tabs;
}
