/*
 * Holds a parsed form: its id, title, sponsor block, note, links and sections of items.
 */
package com.bridania.master.form.model;

import java.util.List;

public final class Form {
    public int id;
    public String title;
    public SponsorInfo sponsor;
    public FormNote note;
    public List<FormLink> links;
    public List<FormSection> sections;
}
