package com.elvetix.npay.models.datasets;

/** The status part of every answer of the billing server. */
public class Meta {
    private int code;
    private String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
