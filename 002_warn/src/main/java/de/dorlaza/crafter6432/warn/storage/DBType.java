/*
 * Names the two database kinds, H2 and MySQL.
 */
package de.dorlaza.crafter6432.warn.storage;

public enum DBType {
	H2DB,
	MySQL;
}
