/*
 * An empty class with no fields or methods.
 */
package com.torbedor.ting.modules.search;

public class SearchItemData {
}
