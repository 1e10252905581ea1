/*
 * Response holder for a list of orders awaiting or holding an evaluation. Each row adds servant
 * and sid to the order fields.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.io.Serializable;
import java.util.List;

public class EvaluationInfo extends BaseInfo{
	public List<evaluationInfo> list;
	
	/**
	 * Serializable, so a single row can travel in Intent extras or a Bundle. The fixed
	 * serialVersionUID keeps saved forms readable across compatible field changes.
	 */
	public static class evaluationInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
		public String stime;
		public String etime;
		public String imgsrc;
		public String snike;
		public String sname;
		public String servant;
		public String status;
		public String stype;
		public String sid;
		public String mcount;
		public String smunit;
		public String sprice;
		public String tprice;
	}

}
