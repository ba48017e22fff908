/*
 * Turns the tab config JSON into a FestTabConfig, with one TabConfig per entry in tabs and one
 * TabArgument per entry in each tab's args.
 */
package com.bridania.master.festtab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This TabConfigParser parses the JSON TabConfig and determines the appropriate
 * Fragment and its corresponding arguments for each Tab
 */
public final class TabConfigParser {

	/**
	 * Every key read here is required, including args even when a tab has none. On any exception
	 * the stack trace is printed and the partly filled config is returned. Because tabs is
	 * assigned only after the loop, a second tab lacking args leaves tabs null while title and
	 * defaultTab keep their values.
	 */
	public static FestTabConfig parse(String result) {
        final FestTabConfig config = new FestTabConfig();

		try {
            List<TabConfig> tabConfigs = new ArrayList<>();
            final JSONObject jsonConfig = new JSONObject(result);

            config.title = jsonConfig.getString("title");
            config.defaultTab = jsonConfig.getInt("default_tab");
            JSONArray tabs = jsonConfig.getJSONArray("tabs");

            for (int i = 0; i < tabs.length(); i++) {
                TabConfig tabConfig = new TabConfig();

                JSONObject tabConfigObj = tabs.getJSONObject(i);
                String name = tabConfigObj.getString("name");
                String fragmentClass = tabConfigObj.getString("fragment");

                JSONArray args = tabConfigObj.getJSONArray("args");
                List<TabArgument> arguments = new ArrayList<>();

                for (int j = 0; j < args.length(); j++) {
                    TabArgument argument = new TabArgument();

                    JSONObject jsonArg = args.getJSONObject(j);
                    String type = jsonArg.getString("type");
                    String key = jsonArg.getString("key");
                    // The value stays a string; FestTabActivity converts it according to the
                    // argument's type.
                    String value = jsonArg.getString("value");

                    argument.type = type;
                    argument.key = key;
                    argument.value = value;
                    arguments.add(argument);
                }

                tabConfig.name = name;
                tabConfig.fragmentClass = fragmentClass;
                tabConfig.arguments = arguments;
                tabConfigs.add(tabConfig);
            }

            config.tabs = tabConfigs;
        } catch (Exception e) {
            e.printStackTrace();
        }

		return config;
	}
}
