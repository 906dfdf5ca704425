package auer.view;

public class AuerGameName {
	public static final String APP_NAME="01.30.00_STAR_NORMAL.jad";
}
