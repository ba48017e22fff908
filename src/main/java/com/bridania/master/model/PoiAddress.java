package com.bridania.master.model;

/**
 * The postal address of a point of interest, from its venue.
 */
public class PoiAddress {

    public String name;
    public String street;
    public String city;
    public String state;
}
