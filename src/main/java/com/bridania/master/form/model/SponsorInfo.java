/*
 * Holds a form's sponsor block, with Gson filling the title, description, image and link from JSON
 * keys of the same names.
 */
package com.bridania.master.form.model;

import com.google.gson.annotations.SerializedName;

public class SponsorInfo {
	@SerializedName("Title") public String title;
	@SerializedName("Description") public String description;
	@SerializedName("SponsorImage") public String sponsorImage;
	@SerializedName("SponsorUrl") public String sponsorUrl;
}
