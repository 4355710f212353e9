/*
 * Bundles four strings describing one wallpaper, set once by the constructor.
 */
package com.pritavan.superheroeswallpapers.models;

public class Wallpaper {
    public String id;
    public String url;
    public String urlmini;
    public String collection;

    /**
     * Arguments fill id, url, urlmini and collection in that order, with no null checks.
     */
    public Wallpaper(String idImage, String urlImage, String urlImageMini, String collectionImage){
        this.id = idImage;
        this.url = urlImage;
        this.urlmini = urlImageMini;
        this.collection = collectionImage;
    }
}
