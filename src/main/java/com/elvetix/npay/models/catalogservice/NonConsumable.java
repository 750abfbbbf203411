/*
 * A catalog item from the response's non_consumable list; it adds no fields to CatalogItem.
 */
package com.elvetix.npay.models.catalogservice;

public class NonConsumable extends CatalogItem {
}
