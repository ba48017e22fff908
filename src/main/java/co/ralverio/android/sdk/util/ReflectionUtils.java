/*
 * Static reflection helpers that return null or false instead of throwing checked exceptions, so
 * callers test the result rather than catch. Found fields and methods are made accessible before
 * being returned, ready for readField, writeField and invokeMethod.
 */
package co.ralverio.android.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils
{
	private static final String className = ReflectionUtils.class.getSimpleName();
	
	/**
	 * field helpers
	 */
	
	public static Field findField(Class<?> targetType, String name)
	{
		Field result = null;
		
		try
		{
			// Searches only the class itself, not its superclasses; a missing field returns null.
			result = targetType.getDeclaredField(name);
			result.setAccessible(true);
		}
		catch (NoSuchFieldException e) { }
		
		return result;
	}
	
	public static Object readField(Field field, Object targetObject)
	{
		Object result = null;
		
		try
		{
			// A null result means either an access failure or a field that holds null; pass null
			// as target for static fields.
			result = field.get(targetObject);
		}
		catch (IllegalAccessException e) { }
		
		return result;
	}
	
	public static void writeField(Field field, Object targetObject, Object value)
	{
		try
		{
			field.set(targetObject, value);
		}
		catch (IllegalAccessException e) { }
	}
	
	/**
	 * method helpers
	 */
	
	public static Method findMethod(Class<?> targetType, String name)
	{
		Method result = null;
		
		// getMethods covers only public methods, inherited ones included; the first match by name
		// wins whatever its parameters, so overloads give no choice of which one.
		Method[] methods = targetType.getMethods();
		int length = methods.length;
		
		for (int i=0; i<length; i++)
		{
			final Method method = methods[i];
			if (method.getName().equals(name))
			{
				method.setAccessible(true);
				return method;
			}
		}
		
		return result;
	}
	
	public static Object invokeMethod(Object targetObject, Method method, Object... args)
	{
		Object result = null;
		
		if (method != null)
		{
			try
			{
				// Access and invocation failures are swallowed and return null, the same as a
				// method that returns null or void.
				result = method.invoke(targetObject, args);
			}
			catch (IllegalAccessException | InvocationTargetException e)
			{ }
		}
		
		return result;
	}
	
	/**
	 * class helpers
	 */
	
	public static boolean isClassPresent(String name)
	{
		boolean result = false;
		
		try
		{
			// forName also initializes the class when it is found.
			Class.forName(name);
			result = true;
		}
		catch (ClassNotFoundException e) { }
		
		return result;
	}
}
