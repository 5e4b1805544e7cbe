package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A person of a letter-sorted list (SortAdapter): name, title, photo and the sort letter, an
 * upper-case letter or "#".
 */
public class MOASortModel implements Serializable {

	public String guid;
	public String name;
	public String title;
	public String sortLetters;
	public String photoUrl;

	/**
	 * Only the name, title and sort letter have getters. guid and photoUrl are read as fields.
	 */
	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getSortLetters() {
		return sortLetters;
	}
}
