/*
 * Empty abstract supertype extended by the record classes in this package.
 */
package com.bridania.master.saves;

public abstract class SaveBase{

}
