/*
 * Plain holder for one offline message: sender, content, id, send time and file size.
 */
package com.quaralia.mobileim.model;

public class IMOffLineMsgModel {
	public String sender;
	public String content;
	public String id;
	public String sendtime;
	/** 文件大小 */
	public String filesize = "";
}
