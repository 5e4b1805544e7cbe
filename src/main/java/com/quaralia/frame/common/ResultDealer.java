package com.quaralia.frame.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.mobileoa.action.MoaApiHelper;

/**
 * Sorts an interface reply ({"ReturnInfo":{"Code","Description"},"BusinessInfo":{"Code","Description"},
 * "UserArea":{...}}) into success, failure or exception, with the same rule as
 * {@link MoaApiHelper#checkResponse}, and calls the matching handler; the finally handler always
 * runs last. Every handler may be null: a null failure handler shows the reply's Description as a
 * toast, a null exception handler shows the network error toast for a missing reply.
 */
public class ResultDealer {

	public interface SuccessHandler {
		void deal();
	}

	public interface FailureHandler {
		/** @param message the reply's Description */
		void deal(String message);
	}

	public interface ExceptionHandler {
		/** No reply (network error) or a reply that is not a valid envelope. */
		void deal();
	}

	public interface FinallyHandler {
		void deal();
	}

	private final Context context;
	private final JsonObject json;
	private final SuccessHandler successHandler;
	private final FailureHandler failureHandler;
	private final ExceptionHandler exceptionHandler;
	private final FinallyHandler finallyHandler;

	public ResultDealer(Context context, JsonObject json, SuccessHandler successHandler,
			FailureHandler failureHandler, ExceptionHandler exceptionHandler, FinallyHandler finallyHandler) {
		this.context = context;
		this.json = json;
		this.successHandler = successHandler;
		this.failureHandler = failureHandler;
		this.exceptionHandler = exceptionHandler;
		this.finallyHandler = finallyHandler;
	}

	/**
	 * Runs the handler that fits the reply. The finally handler runs after it, also on the early
	 * returns and when a handler throws.
	 */
	public void handle() {
		try {
			if (json == null) {
				if (exceptionHandler != null) {
					exceptionHandler.deal();
				} else {
					// Shows the network error toast.
					MoaApiHelper.checkResponse(null, true, context);
				}
				return;
			}
			boolean success;
			String description;
			try {
				// With no failure handler, checkResponse is asked to show the failure itself. With
				// one, the handler gets the Description instead.
				success = MoaApiHelper.checkResponse(json, failureHandler == null, context);
				// The Description is read inside this try, so a reply that lacks its parts goes to
				// the exception path and not to the failure handler.
				description = success ? null : getDescription(json);
			} catch (RuntimeException e) {
				// A reply without ReturnInfo, Code or Description.
				Log.w("ResultDealer", "invalid reply: " + json, e);
				// With no exception handler, an invalid reply only logs; then the finally handler
				// runs.
				if (exceptionHandler != null) {
					exceptionHandler.deal();
				}
				return;
			}
			if (success) {
				if (successHandler != null) {
					successHandler.deal();
				}
			} else if (failureHandler != null) {
				failureHandler.deal(description);
			}
		} finally {
			if (finallyHandler != null) {
				finallyHandler.deal();
			}
		}
	}

	/**
	 * The Description that belongs to a failed reply: ReturnInfo's when its Code is "0", else
	 * BusinessInfo's.
	 */
	private static String getDescription(JsonObject json) {
		JsonObject returnInfo = json.getAsJsonObject("ReturnInfo");
		JsonObject info = "0".equals(returnInfo.get("Code").getAsString()) ? returnInfo
				: json.getAsJsonObject("BusinessInfo");
		JsonElement description = info.get("Description");
		// A missing or JSON-null Description gives "", so the failure handler never receives null.
		return description == null || description.isJsonNull() ? "" : description.getAsString();
	}
}
