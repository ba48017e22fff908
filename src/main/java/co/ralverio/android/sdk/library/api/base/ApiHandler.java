package co.ralverio.android.sdk.library.api.base;

import co.ralverio.android.sdk.library.api.models.APIRequest;
import co.ralverio.android.sdk.library.api.models.ApiCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class ApiHandler<M>
{
	/**
	 * Static, so the list is shared by every handler instance.
	 */
	static List<Integer> requestCodes = new ArrayList<>();
	
	public ApiHandler()
	{
		// use reflection to keep a pointer to the provided type
		// as we can't simply invoke .getClass() because of type erasure
		Type type = getClass().getGenericSuperclass();
		// This only works when a subclass directly extends ApiHandler with a plain class argument,
		// as in extends ApiHandler<Foo>. Otherwise modelType stays null.
		if (type instanceof ParameterizedType)
		{
			Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (argument instanceof Class)
			{
				modelType = (Class<M>) argument;
			}
		}
	}
	
	public Class<M> modelType;
	
	public void execute(APIRequest request, ApiCallback<M> handler) { }
	
	public static void cancelAll() { }
	
	public static void release() { }
	
	public static void clearAll() { }
}
