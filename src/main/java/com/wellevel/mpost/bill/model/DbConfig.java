package com.wellevel.mpost.bill.model;

/**
 * One TB_MYCARD row as MyCardDao.getCards reads it; the columns come from the server's card list
 * (DataUtil.parseCardList). The id is the server's cardId, the image path the card image URL.
 */
public class DbConfig {

	private String id;
	private String cardMngCode;
	private String clientComSeqno;
	private String cardName;
	private String billDate;
	private String billBaseStartDate;
	private String billBaseEndDate;
	private String memo;
	private String major;
	private String imagePath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCardMngCode(String cardMngCode) {
		this.cardMngCode = cardMngCode;
	}

	public void setClientComSeqno(String clientComSeqno) {
		this.clientComSeqno = clientComSeqno;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public void setBillBaseStartDate(String billBaseStartDate) {
		this.billBaseStartDate = billBaseStartDate;
	}

	public void setBillBaseEndDate(String billBaseEndDate) {
		this.billBaseEndDate = billBaseEndDate;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
