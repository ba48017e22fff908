/*
 * Empty public class with no fields, methods or constructors of its own.
 */
package com.bridania.master.developer;

public class DeveloperStub {
}
