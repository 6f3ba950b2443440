/*
 * Holds the application version string as one shared compile-time constant.
 */
package com.belrotec.zone.plugin.take.photo;

public class Constant {

	/**
	 * 应用版本
	 */
	public static final String APPVERSIONVALUE = "1.0.0";

}
