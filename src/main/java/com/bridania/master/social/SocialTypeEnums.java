/*
 * Names the sharing channels: Facebook, Twitter, SMS, and a default.
 */
package com.bridania.master.social;

public enum SocialTypeEnums {
	FACEBOOK,
	TWITTER,
	DEFAULT,
	SMS
}
