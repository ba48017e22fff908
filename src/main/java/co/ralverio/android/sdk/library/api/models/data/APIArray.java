package co.ralverio.android.sdk.library.api.models.data;

import java.util.ArrayList;

/** A JSON-like array of values. */
public class APIArray extends ArrayList<Object>
{
}
