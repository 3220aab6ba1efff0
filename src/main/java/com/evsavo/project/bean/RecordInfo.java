package com.evsavo.project.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A cooking record. Built-in records (default 1) hold a string-resource name; the user's own
 * records (default 0) hold the name as typed.
 */
public class RecordInfo {
	private String name;
	private int mDefault;
	private List<RecordEntry> recordEntrys = new ArrayList<RecordEntry>();

	public RecordInfo() {
	}

	public RecordInfo(String name, List<RecordEntry> recordEntrys, int isDefault) {
		this.name = name;
		this.recordEntrys = recordEntrys;
		this.mDefault = isDefault;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDefault() {
		return mDefault;
	}

	public void setDefault(int isDefault) {
		this.mDefault = isDefault;
	}

	public List<RecordEntry> getRecordEntrys() {
		return recordEntrys;
	}

	public void setRecordEntrys(List<RecordEntry> recordEntrys) {
		this.recordEntrys = recordEntrys;
	}
}
