package com.quaralia.halipratik.models;

/**
 * One phone contact read from the device. number is already cleaned (no "+", spaces, dashes,
 * leading "90" or "0"); photoUri stays null when the contact has no picture.
 */
public class FavContact {
    private int id;
    private boolean favorite;
    private String photoUri;
    private String name;
    private String number;

    public FavContact(int id, boolean favorite, String photoUri, String name, String number) {
        this.id = id;
        this.favorite = favorite;
        this.photoUri = photoUri;
        this.name = name;
        this.number = number;
    }

    public FavContact(int id, boolean favorite, String name, String number) {
        this(id, favorite, null, name, number);
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
