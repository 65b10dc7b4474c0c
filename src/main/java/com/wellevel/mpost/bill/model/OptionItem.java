package com.wellevel.mpost.bill.model;

/**
 * One TB_RESPONSE row as DataUtil.readResponses reads it: code is the row _id, label the
 * CONTENTS_SEQNO, value the RESPONSE_DEF_SEQNO, description the RESPONSE_RECEIVE_CONTENT and extra
 * the RESPONSE_SEND_FLAG.
 */
public class OptionItem {

	private String code;
	private String label;
	private String value;
	private String description;
	private String extra;

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
