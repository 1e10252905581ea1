/*
 * Holds a numeric code and a message as public fields.
 */
package com.daltedor.base;

public class BaseInfo {
	public int code;
	public String message;
}
