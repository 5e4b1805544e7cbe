package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An edit text holding chosen persons (e.g. the receivers of a mail): it keeps their guids and
 * shows their names separated by ";".
 */
public class EpointEditTextView extends EditText {

	/** The chosen persons, guid to display name, in the order they were chosen. */
	private final LinkedHashMap<String, String> persons = new LinkedHashMap<String, String>();

	public EpointEditTextView(Context context) {
		super(context);
	}

	public EpointEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpointEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Replaces the chosen persons. Keys are guids; a value is the person's name, or a person map
	 * (as the person chooser returns) whose "DisplayName" is the name.
	 */
	public void setPersons(Map<String, ?> chosen) {
		// Clears first, so a null or empty map leaves the field empty.
		persons.clear();
		if (chosen != null) {
			// Entries are added in chosen's iteration order. Pass a LinkedHashMap to keep the
			// order the persons were picked.
			for (Map.Entry<String, ?> e : chosen.entrySet()) {
				persons.put(e.getKey(), nameOf(e.getValue()));
			}
		}
		showPersons();
	}

	/** The guids of the chosen persons. */
	public List<String> getGuidList() {
		// Returns a copy, so changing the returned list leaves the chosen persons untouched.
		return new ArrayList<String>(persons.keySet());
	}

	private void showPersons() {
		StringBuilder text = new StringBuilder();
		for (String name : persons.values()) {
			// Every name gets a trailing ";", the last one included, e.g. "A;B;".
			text.append(name).append(';');
		}
		setText(text.toString());
		// Moves the cursor after the last ";" so typing continues at the end.
		setSelection(length());
	}

	private static String nameOf(Object value) {
		if (value instanceof Map) {
			Object name = ((Map<?, ?>) value).get("DisplayName");
			// A map without DisplayName shows an empty name but still keeps its guid.
			return name == null ? "" : String.valueOf(name);
		}
		return value == null ? "" : String.valueOf(value);
	}
}
