/*
 * Holds one payment record with the same fields as ListGiveInfo, kept as its own type. SendEntity
 * carries a list of these, and SendInfoAdapter shows the receiving side of each one: the payee's
 * image, name and id, plus the title, amount and time.
 */
package smc.ng.fristvideo.entity;

public class ListSendInfo {
	private int pay_self_type;
	/**
	 * A float, so the adapter's text shows it with a decimal part, e.g. 3 becomes "3.0".
	 */
	private float amount;
	/**
	 * Parsed to an Integer when the title is tapped, so it must be decimal integer text.
	 */
	private String pay_self_video_id;
	/**
	 * Must be at least 16 characters long, since characters 5 through 15 are shown.
	 */
	private String pay_time_str;
	/**
	 * Read as a path and joined onto the adapter's fixed server base, not used as a full URL.
	 */
	private String payee_headImg;
	/**
	 * Parsed whole with Integer.valueOf when the icon is tapped.
	 */
	private String payee_user_id;
	private String payee_user_name;
	private String payment_headImg;
	private String payment_tool_type;
	private String payment_user_id;
	private String payment_user_name;
	private String transaction_id;
	private String pay_self_video_id_name;

	public int getPay_self_type() {
		return pay_self_type;
	}

	public void setPay_self_type(int pay_self_type) {
		this.pay_self_type = pay_self_type;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getPay_self_video_id() {
		return pay_self_video_id;
	}

	public void setPay_self_video_id(String pay_self_video_id) {
		this.pay_self_video_id = pay_self_video_id;
	}

	public String getPay_self_video_id_name() {
		return pay_self_video_id_name;
	}

	public void setPay_self_video_id_name(String pay_self_video_id_name) {
		this.pay_self_video_id_name = pay_self_video_id_name;
	}

	public String getPay_time_str() {
		return pay_time_str;
	}

	public void setPay_time_str(String pay_time_str) {
		this.pay_time_str = pay_time_str;
	}

	public String getPayee_headImg() {
		return payee_headImg;
	}

	public void setPayee_headImg(String payee_headImg) {
		this.payee_headImg = payee_headImg;
	}

	public String getPayee_user_id() {
		return payee_user_id;
	}

	public void setPayee_user_id(String payee_user_id) {
		this.payee_user_id = payee_user_id;
	}

	public String getPayee_user_name() {
		return payee_user_name;
	}

	public void setPayee_user_name(String payee_user_name) {
		this.payee_user_name = payee_user_name;
	}

	public String getPayment_headImg() {
		return payment_headImg;
	}

	public void setPayment_headImg(String payment_headImg) {
		this.payment_headImg = payment_headImg;
	}

	public String getPayment_tool_type() {
		return payment_tool_type;
	}

	public void setPayment_tool_type(String payment_tool_type) {
		this.payment_tool_type = payment_tool_type;
	}

	public String getPayment_user_id() {
		return payment_user_id;
	}

	public void setPayment_user_id(String payment_user_id) {
		this.payment_user_id = payment_user_id;
	}

	public String getPayment_user_name() {
		return payment_user_name;
	}

	public void setPayment_user_name(String payment_user_name) {
		this.payment_user_name = payment_user_name;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}
}
