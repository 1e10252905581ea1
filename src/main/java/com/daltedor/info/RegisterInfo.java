package com.daltedor.info;

import com.daltedor.base.BaseInfo;

/**
 * Adds only a message String on top of BaseInfo.
 */
public class RegisterInfo  extends BaseInfo {
	public String message;

}
