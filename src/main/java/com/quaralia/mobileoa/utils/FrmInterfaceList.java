package com.quaralia.mobileoa.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The interfaces served by the frame (phone) service rather than the OA service; MoaApiHelper
 * sends these to MOABaseInfo.getJavaFrameInterfaceURL() when the Java interfaces are on.
 */
public class FrmInterfaceList {

	/**
	 * Arrays.asList makes a fixed-size list that throws on add. Add new names here in the source.
	 */
	public static final List<String> frameInterfaceList = Arrays.asList(
			"Frame_MyAddressBookList_V6",
			"Frame_MyAddressGroupList_V6");
}
