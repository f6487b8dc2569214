/*
 * An empty class with no fields and no methods.
 */
package com.zaldevo.base.model;

public class MCAdditionalData {
}
