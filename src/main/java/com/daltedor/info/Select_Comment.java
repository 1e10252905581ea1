/*
 * Holds one comment summary: the isgood flag and the num rate as Strings, plus a list of Message
 * entries with the content, time, score and user name of each comment.
 */
package com.daltedor.info;

import com.daltedor.base.BaseInfo;

import java.util.List;

public class Select_Comment  extends BaseInfo {
	public select_Comment list;
	
	public static class select_Comment{
		public String isgood;//是否是好评
		public String num;//好评率
		public List<Message> message;//评论列表
	}

	public static class Message{
		public String content;//内容
		public String addtime;//时间
		public String score;//分数
		public String username;//名称
		
	}
}
