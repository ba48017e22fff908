package co.ralverio.android.sdk.library.api.models.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A JSON-like object: its keys and values in the order they were put. */
public class APIObject extends LinkedHashMap<String, Object>
{
	/** The key at index i. */
	public String b(int i)
	{
		return new ArrayList<>(keySet()).get(i);
	}
	
	/** The value at index i. */
	public Object c(int i)
	{
		return new ArrayList<>(values()).get(i);
	}
}
