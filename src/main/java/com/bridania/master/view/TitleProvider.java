/*
 * Declares one contract for objects that supply a title string.
 */
package com.bridania.master.view;

public interface TitleProvider {

   public String getTitle();
}
