package com.wellevel.mpost.receipt.db;

/**
 * The two download-date columns of a "receipt" row that ReceiptDb.updateReceipt writes:
 * updateAppDownloadDate and updateAppDownloadDate_type (the update type, "R" or "B").
 */
public class ReceiptRecord {

	private String updateAppDownloadDate = "";
	private String updateAppDownloadDateType = "";

	public String getUpdateAppDownloadDate() {
		return updateAppDownloadDate;
	}

	public void setUpdateAppDownloadDate(String updateAppDownloadDate) {
		this.updateAppDownloadDate = updateAppDownloadDate;
	}

	public String getUpdateAppDownloadDateType() {
		return updateAppDownloadDateType;
	}

	/**
	 * Sets the type that getUpdateAppDownloadDateType returns.
	 */
	public void setUpdateType(String updateType) {
		this.updateAppDownloadDateType = updateType;
	}

}
