package com.elvetix.npay.models.catalogservice;

/** A name and description in one language. */
public class Detail {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
