package com.bridania.master.database;

/**
 * The database of a project; DatabaseProvider keeps a place for one per id but opens none.
 */
public class ProjectDatabase {
}
