package com.quaralia.mobileoa.action;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.mobileoa.model.MOAQuYuModel;
import com.quaralia.mobileoa.model.MOATZModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the answers of the two portal REST calls. Both answers have the OA envelope
 * {"ReturnInfo":{"Code","Description"},"BusinessInfo":{"Code","Description"},"UserArea":{...}};
 * the list is a plain JSON array in UserArea, each element one model (gson, by field name). A
 * missing answer, a failed one or one without the list gives an empty list, never null.
 */
public class ModelParser {

	/**
	 * getProjectSiteInfo: UserArea.PlaceList = [{"placename":"...","placecode":"..."}, ...]
	 */
	public static List<MOAQuYuModel> parseQuYuList(Object response) {
		return parseList(response, "PlaceList", MOAQuYuModel.class);
	}

	/**
	 * getInfoList: UserArea.InfoList = [{"infoID":"...","title":"..."}, ...]
	 */
	public static List<MOATZModel> parseTZList(Object response) {
		return parseList(response, "InfoList", MOATZModel.class);
	}

	private static <T> List<T> parseList(Object response, String listKey, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (!(response instanceof JsonObject)) {
			return list;
		}
		JsonObject answer = (JsonObject) response;
		// A failed answer is treated like a missing one: the result is an empty list, not an
		// error.
		if (!isSuccess(answer) || !(answer.get("UserArea") instanceof JsonObject)) {
			return list;
		}
		JsonElement items = answer.getAsJsonObject("UserArea").get(listKey);
		if (!(items instanceof JsonArray)) {
			return list;
		}
		Gson gson = new Gson();
		for (JsonElement item : (JsonArray) items) {
			// Non-object entries such as null or numbers are skipped instead of failing the whole
			// list.
			if (item.isJsonObject()) {
				// Fields map by name. Unknown keys are ignored, and missing ones keep their
				// defaults.
				list.add(gson.fromJson(item, cls));
			}
		}
		return list;
	}

	/** Failed when ReturnInfo.Code or BusinessInfo.Code is "0" (as MoaApiHelper.checkResponse reads it). */
	private static boolean isSuccess(JsonObject answer) {
		// A missing info block or Code reads as "" and counts as success. Only "0" fails.
		return !"0".equals(code(answer, "ReturnInfo")) && !"0".equals(code(answer, "BusinessInfo"));
	}

	private static String code(JsonObject answer, String infoKey) {
		JsonElement info = answer.get(infoKey);
		if (info instanceof JsonObject) {
			JsonElement code = ((JsonObject) info).get("Code");
			if (code != null && code.isJsonPrimitive()) {
				// getAsString lets a numeric 0 match "0" as well.
				return code.getAsString();
			}
		}
		return "";
	}
}
