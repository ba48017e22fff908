package com.bridania.master.content;

/**
 * Names a content file for ContentFetcher: the file, the folder (category) it sits in, and the
 * app and language it is for.
 */
public final class ContentRequest {
	public int appId;
	public String language;
	public String category;
	public String fileName;
	/** The table the content is meant for; the fetch itself does not use it. */
	public String table;
}
