/*
 * Holds the bracketed marker pairs that wrap image, voice, file and shared-file payloads inside a
 * chat message's text, as public mutable static strings.
 */
package com.quaralia.mobileim.action;

public class ChatMessageTags {
	/**
	 * 消息包裹标签集合
	 */
	public static final class MsgTagPairs {
		public static String imageStartTag = "[Msg_Image]";
		public static String imageEndTag = "[/Msg_Image]";
		public static String recordStartTag = "[Msg_Record]";
		public static String recordEndTag = "[/Msg_Record]";
		public static String fileStartTag = "[Msg_File]";
		public static String fileEndTag = "[/Msg_File]";
		public static String shareFileStartTag = "[Msg_ShareFile]";
		public static String shareFileEndTag = "[/Msg_ShareFile]";
	}

}
