/*
 * Plain result record in which an id of -1 means no id was assigned.
 */
package co.ralverio.android.sdk.library.api.base;

public final class ApiResult
{
	public int id = -1;
	public String title, description;
	public int position;
	
	public final boolean hasId()
	{
		return id != -1;
	}
}
