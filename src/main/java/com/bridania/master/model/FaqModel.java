/*
 * Holds one FAQ entry, a question and its answer, read from the FAQ table. FaqTable.fromCursor
 * copies a cursor row into the fields, and categoryId carries the FaqCategoryId that ties the
 * entry to a FaqCategory row. Unlike FaqCategory, both the model and its table report
 * ModelType.FAQ.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

/**
 * One question and its answer, in an FAQ category.
 */
public class FaqModel extends Model {

    private long id;
    public String question;
    public String answer;
    public long categoryId;

    /**
     * Private: instances are made only by FaqTable.fromCursor.
     */
    private FaqModel() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.FAQ;
    }

    private static final class FaqTable extends ModelTable {

        private FaqTable() {
            addColumn("FaqId", new IntegerColumn("FaqId"));
            addColumn("Question", new TextColumn("Question"));
            addColumn("Answer", new TextColumn("Answer"));
            addColumn("FaqCategoryId", new IntegerColumn("FaqCategoryId"));
            // SortOrder is a column of the table, yet fromCursor does not copy it onto the object,
            // so a loaded FaqModel carries no sort position.
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS FAQ(FaqId INTEGER PRIMARY KEY,Question TEXT,Answer TEXT,FaqCategoryId INTEGER,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "FaqId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("FAQ");
        }

        @Override
        public String getTableName() {
            return "FAQ";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final FaqModel faq = new FaqModel();

            faq.id = getLong(c, "FaqId");
            faq.question = getString(c, "Question");
            faq.answer = getString(c, "Answer");
            // FaqCategoryId keeps the same column name as in FAQCategories, which is how an entry
            // names its category.
            faq.categoryId = getLong(c, "FaqCategoryId");

            return faq;
        }
    }

    public static final ModelTable TABLE = new FaqTable();
}
