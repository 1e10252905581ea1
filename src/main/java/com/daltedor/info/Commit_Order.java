package com.daltedor.info;

import com.daltedor.base.BaseInfo;

/**
 * Declares no members of its own and carries only what BaseInfo holds.
 */
public class Commit_Order  extends BaseInfo {

}
