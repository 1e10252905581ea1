/*
 * Plain bean that pairs an int xqimage with an xqlist string through getters and setters. Unlike
 * its neighbours, it has no BaseInfo parent.
 */
package com.daltedor.info;

public class ListInfo {
	private int xqimage;
	private String xqlist;
	
	
	public int getXqimage() {
		return xqimage;
	}
	public void setXqimage(int xqimage) {
		this.xqimage = xqimage;
	}
	public String getXqlist() {
		return xqlist;
	}
	public void setXqlist(String xqlist) {
		this.xqlist = xqlist;
	}
	 

}
