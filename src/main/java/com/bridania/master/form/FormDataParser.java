/*
 * Turns a form's JSON response into a Form. parse reads the id and title, and parseSections walks
 * every section's items. Headers go into the sponsor, the submit button into the note, terms items
 * into links, and all other types through FormItemType into section items. Both methods write into
 * the one Form held by the parser.
 */
package com.bridania.master.form;

import com.bridania.master.form.model.Form;
import com.bridania.master.form.model.FormLink;
import com.bridania.master.form.model.FormNote;
import com.bridania.master.form.model.FormSection;
import com.bridania.master.form.model.SponsorInfo;
import com.bridania.master.form.model.item.FormItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormDataParser {
    /**
     * Created once per parser and filled in place; a failed parse sets it to null.
     */
    private Form form;

    public FormDataParser() {
        this.form = new Form();
    }

    /**
     * Returns null if the text is not JSON or the id, title or Sections array is missing.
     */
    public Form parse(String response) {
        try {
            final JSONObject formData = new JSONObject(response);

            int id = formData.getInt("AppFormId");
            String title = formData.getString("ViewTitle");
            List<FormSection> sections = parseSections(formData.getJSONArray("Sections"));

            form.id = id;
            form.title = title;
            form.sections = sections;
        } catch (Exception e) {
            e.printStackTrace();
            form = null;
        }

        return form;
    }

    private List<FormSection> parseSections(JSONArray json) {
		List<FormSection> sections = new ArrayList<>();
		List<FormLink> links = new ArrayList<>();

		try {
			for(int i = 0; i < json.length(); i++) {
				JSONObject jsonSection = json.getJSONObject(i);
				String sectionId = jsonSection.getString("SectionId");
				ArrayList<FormItem> items = new ArrayList<>();
				JSONArray jsonItems = jsonSection.getJSONArray("Items");
				// A section is kept only if it has at least one regular item; a section holding
				// only a header and a submit button is dropped.
				boolean hasItems = false;

				for(int j = 0; j < jsonItems.length(); j++) {
					JSONObject jsonItem = jsonItems.getJSONObject(j);
					String type = jsonItem.getString("Type");

					switch(type) {
						case "BigHeader":
						case "SmallHeader":
                            SponsorInfo sponsorInfo = FormJsonParser.fromJson(jsonItem.toString(), SponsorInfo.class);
                            // Each header overwrites the previous one, so with several headers the
                            // last wins; the same holds for the note.
                            form.sponsor = sponsorInfo;
							break;
						case "SubmitButton":
                            FormNote note = FormJsonParser.fromJson(jsonItem.toString(), FormNote.class);
                            form.note = note;
							break;
						default:
							// valueOf needs Type to equal a constant name exactly. An unknown type
							// throws, the catch below ends the walk, and only the sections
							// finished before it are returned.
							FormItemType itemType = FormItemType.valueOf(type);
                            FormItem item = itemType.deserializeJson(jsonItem.toString());

							hasItems = true;
							items.add(item);
							break;
						case "TermsAndConditions":
                            FormLink link = FormJsonParser.fromJson(jsonItem.toString(), FormLink.class);
							links.add(link);
							break;
					}
				}

                // Links from all sections gather into one list; with no sections this is never
                // assigned.
                form.links = links;

				if (hasItems) {
					FormSection section = new FormSection();
					section.title = sectionId;
					section.items = items;
					sections.add(section);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return sections;
	}
}
