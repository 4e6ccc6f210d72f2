/*
 * Base host strings, one IP-based and one domain-based, plus port suffixes with a leading colon.
 */
package com.cyroto.shiqi.util;

public class UrlManagerUtil {

	public static final String IP_HOST = "http://203.0.113.10";
	public static final String DOMAIN_HOST = "http://weather.example";
	
	public static final String PORT_802 = ":802";

	public static final String PORT_806 = ":806";
}
