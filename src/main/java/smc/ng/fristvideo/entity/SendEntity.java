/*
 * Holds one response carrying a status, a message, a count, a summed amount and a list of
 * ListSendInfo records that can be handed to SendInfoAdapter.
 */
package smc.ng.fristvideo.entity;

import java.util.List;

public class SendEntity {
	private String status;
	private String message;
	/**
	 * Stored apart from record, so nothing here makes it equal record's size.
	 */
	private int all_count;
	private float sum_amount;
	private List<ListSendInfo> record;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getAll_count() {
		return all_count;
	}

	public void setAll_count(int all_count) {
		this.all_count = all_count;
	}

	public float getSum_amount() {
		return sum_amount;
	}

	public void setSum_amount(float sum_amount) {
		this.sum_amount = sum_amount;
	}

	/**
	 * Returns null until setRecord is called; SendInfoAdapter calls size() on its list, so it
	 * needs a non-null one.
	 */
	public List<ListSendInfo> getRecord() {
		return record;
	}

	public void setRecord(List<ListSendInfo> record) {
		this.record = record;
	}
}
