/*
 * Reapplies string resources to views as they are inflated: a caller passes each new view with its
 * layout attributes. TextViews get their text and hint reloaded from referenced string resources,
 * and any text or hint still holding the marker string is looked up as a string resource name.
 * Support-library menu item views get their titles resolved the same way, but later, through a
 * runnable posted to the view.
 */
package co.ralverio.android.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.view.menu.ListMenuItemView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import co.ralverio.android.sdk.SdkResources;
import co.ralverio.android.sdk.util.ReflectionUtils;

public final class TranslatingViewFactory
{
	private Context context;
	private boolean listMenuItemSupported = false;
	
	public TranslatingViewFactory(Context context)
	{
		this.context = context;
		listMenuItemSupported = ReflectionUtils.isClassPresent("android.support.v7.view.menu.ListMenuItemView");
	}
	
	public final View translateView(View v, Context context, AttributeSet attrs)
	{
		// A null view, or one tagged TRUE under key 666, is returned untouched.
		if(v == null || v.getTag(666) == Boolean.TRUE)
			return v;
		
		int[] sets = { android.R.attr.id, android.R.attr.text, android.R.attr.title };
		TypedArray ta = null;
		if(null != attrs)
		{
			ta = context.obtainStyledAttributes(attrs, sets);
		}
		
		if(v instanceof TextView)
		{
			boolean textWasSet = false;
			boolean hintWasSet = false;
			
			TextView textView = ((TextView) v);
			int[] sets2 = { android.R.attr.id, android.R.attr.text, android.R.attr.hint };
			TypedArray ta2 = null;
			if(null != attrs)
			{
				ta2 = context.obtainStyledAttributes(attrs, sets2);
			}
		
			if (ta2 != null)
			{
				// Index 1 is android:text because getResourceId indexes by position in sets2; -1
				// means the attribute is absent or not a reference.
				final int id = ta2.getResourceId(1, -1);
				if(id != -1)
				{
					// Only string resources count; any other resource type leaves the text
					// unhandled, so the marker check below still runs.
					final String type = context.getResources().getResourceTypeName(id);
					
					if("string".equals(type))
					{
						final CharSequence text = context.getText(id);
						// Text is set only when it differs, but it counts as handled either way,
						// which skips the marker check.
						if (!text.equals(textView.getText()))
							textView.setText(text);
						textWasSet = true;
					}
				}
				
				final int hintId = ta2.getResourceId(2, -1);
				if(hintId != -1)
				{
					final String type = context.getResources().getResourceTypeName(hintId);
					
					if("string".equals(type))
					{
						final CharSequence hint = context.getText(hintId);
						if (!hint.equals(textView.getHint()))
							textView.setHint(hint);
						hintWasSet = true;
					}
				}
			}
			
			
			// Fallback when no string resource was applied: the text itself may hold the marker
			// plus a resource name.
			if(!textWasSet)
			{
				CharSequence value = textView.getText();
				if(value != null)
				{
					String normalizedValue = value.toString();
					if(normalizedValue.contains("[%_lokalise_%]"))
					{
						// Example: text made of the marker followed by "app_name" becomes
						// "app_name", which is looked up as a string in the app's package and its
						// current value shown.
						String replacedValue = normalizedValue.replace("[%_lokalise_%]", "");
						Resources resources = context.getResources();
						// If no string has that name, getIdentifier returns 0 and getText throws.
						int resourceId = resources.getIdentifier(replacedValue, "string", context.getPackageName());
						CharSequence replacement = context.getText(resourceId);
						textView.setText(replacement);
					}
				}
			}
			
			if(!hintWasSet)
			{
				CharSequence value = textView.getHint();
				if(value != null)
				{
					String normalizedValue = value.toString();
					if(normalizedValue.contains("[%_lokalise_%]"))
					{
						String replacedValue = normalizedValue.replace("[%_lokalise_%]", "");
						Resources resources = context.getResources();
						int resourceId = resources.getIdentifier(replacedValue, "string", context.getPackageName());
						CharSequence replacement = context.getText(resourceId);
						textView.setHint(replacement);
					}
				}
			}
			
			if (ta2 != null)
				ta2.recycle();
		}
		
		// Runs only when the support menu class exists at runtime, and skips views tagged as
		// preferences.
		if(listMenuItemSupported && v instanceof ListMenuItemView && v.getTag(SdkResources.Ids.lokalise_type_preference_id) != Boolean.TRUE)
		{
			v.setTag(SdkResources.Ids.lokalise_type_menu_id, Boolean.TRUE);
			final ListMenuItemView itemView = (ListMenuItemView) v;
			
			// the item's title is only available after layout, so translate it later
			((ListMenuItemView) v).post(new Runnable()
			{
				@Override
				public void run()
				{
					// The title comes from the item data bound to the view, which is why the work
					// waits for the posted runnable.
					CharSequence title = itemView.getItemData().getTitle();
					String value = title != null ? title.toString() : null;
					if(value != null)
					{
						if(value.contains("[%_lokalise_%]"))
						{
							String replacedValue = value.replace("[%_lokalise_%]", "");
							Resources resources = context.getResources();
							int resourceId = resources.getIdentifier(replacedValue, "string", context.getPackageName());
							value = context.getString(resourceId);
						}
					}
					// setTitle runs even without the marker, writing back the same value, or null
					// when the title was null.
					itemView.setTitle(value);
				}
			});
		}
		
		// The typed array is recycled now; the posted runnable does not use it.
		if (ta != null)
			ta.recycle();
		
		return v;
	}
}
