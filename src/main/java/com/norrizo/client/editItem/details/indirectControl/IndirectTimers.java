/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.norrizo.client.editItem.details.indirectControl;

public class IndirectTimers {

}
