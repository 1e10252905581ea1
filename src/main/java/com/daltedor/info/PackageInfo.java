package com.daltedor.info;

/**
 * Plain holder with only a public id and no BaseInfo parent.
 */
public class PackageInfo {
	
	public String id;

}
