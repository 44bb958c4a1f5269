/*
 * Holds one withdrawal request: its time text, status code and amount, as read by
 * WithDrawalasAdapter.
 */
package smc.ng.fristvideo.entity;

public class ListWithDrawalasInfo {
	/*时间*/
	private String create_update_time;
	/*状态码*/
	private int requests_status;
	/*金额*/
	private float take_pay_amount;
	public String getCreate_update_time() {
		return create_update_time;
	}
	public void setCreate_update_time(String create_update_time) {
		this.create_update_time = create_update_time;
	}
	public float getTake_pay_amount() {
		return take_pay_amount;
	}
	public void setTake_pay_amount(float take_pay_amount) {
		this.take_pay_amount = take_pay_amount;
	}
	/**
	 * The adapter has labels for codes 0 to 4.
	 */
	public int getRequests_status() {
		return requests_status;
	}
	public void setRequests_status(int requests_status) {
		this.requests_status = requests_status;
	}
	
	
}
