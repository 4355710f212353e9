/*
 * Pairs a name string with a thumb string; both fields stay public and mutable.
 */
package com.pritavan.superheroeswallpapers.models;

public class Collection {
    public String name;
    public String thumb;

    public Collection(String name, String thumb) {
        this.name = name;
        this.thumb = thumb;
    }
}
