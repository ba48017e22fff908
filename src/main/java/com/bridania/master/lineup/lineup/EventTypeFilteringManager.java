package com.bridania.master.lineup.lineup;

import java.util.Locale;

/**
 * Decides which event type ids pass a lineup filter. With a null id list, every type passes in
 * either mode.
 */
public final class EventTypeFilteringManager {
	public enum EventFilterType { INCLUDE , EXCLUDE }

	public long[] eventIds;
	public EventFilterType filterType = EventFilterType.INCLUDE;

	private boolean isExclude() {
		return filterType.equals(EventFilterType.EXCLUDE);
	}

	/** Constructor
	 *
	 * @param eventIds which event types the filter applies to
	 * @param filterType the type of filter (INCLUDE or EXCLUDE; any other value falls back to INCLUDE)
     */
	public EventTypeFilteringManager(long[] eventIds, String filterType) {
		// A null or unrecognised filter type falls back to INCLUDE. Matching ignores case, so
		// "Exclude" selects EXCLUDE.
		if(filterType == null  ||
				(!filterType.equalsIgnoreCase("include") && !filterType.equalsIgnoreCase("exclude"))){
			filterType = "include";
		}
		this.eventIds = eventIds;
		this.filterType = EventFilterType.valueOf(filterType.toUpperCase(Locale.ROOT));
	}
	public final boolean isInclude(){
		return !this.isExclude();
	}

	/** Determines if an event type should pass through this event filter
	 * (Does this list of event types get filtered by this filter)
	 * @param eventId the event type to compare to the list in this filter
	 * @return true if it does "pass"
     */
	public final boolean includesEvent(long eventId){
		boolean valid = true;
		// A null list lets every id through, even in EXCLUDE mode. An empty list passes nothing
		// under INCLUDE and everything under EXCLUDE.
		if(null != this.eventIds){
			valid = false;
			for(long id:this.eventIds)
			{
				if(id == eventId){
					valid = true;
					break;
				}
			}
			if(this.isExclude()){
				valid = !valid;
			}
		}
		return valid;
	}

	/**
	 * returns the ids in this manager as a comma separated string
     */
	public final String idsAsString(){
		StringBuilder builder = new StringBuilder();
		if(null != eventIds){
			// For example, {3, 7, 12} gives "3,7,12". A null or empty list gives "".
			for (int i = 0; i < eventIds.length ; i++) {
				builder.append(eventIds[i]);
				if(i<eventIds.length-1){
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Null and empty both count as having no ids.
	 */
	public final boolean hasEventIds() {
		return (eventIds != null &&eventIds.length > 0);
	}
}
