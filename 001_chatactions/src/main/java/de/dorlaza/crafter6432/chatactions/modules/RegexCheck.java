/*
 * Declares an empty class with no fields or methods.
 */
package de.dorlaza.crafter6432.chatactions.modules;

public class RegexCheck {
}
