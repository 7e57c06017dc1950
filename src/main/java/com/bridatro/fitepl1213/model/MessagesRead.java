/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.bridatro.fitepl1213.model;

public class MessagesRead {
}
