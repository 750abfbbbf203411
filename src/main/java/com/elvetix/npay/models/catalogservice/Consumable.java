/*
 * A catalog item from the response's consumable list; it adds no fields to CatalogItem.
 */
package com.elvetix.npay.models.catalogservice;

public class Consumable extends CatalogItem {
}
