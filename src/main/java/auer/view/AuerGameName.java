/*
 * Holds one constant naming a .jad file.
 */
package auer.view;

public class AuerGameName {
	public static final String JAD_NAME="01.30.00_STAR_NORMAL.jad";
}
