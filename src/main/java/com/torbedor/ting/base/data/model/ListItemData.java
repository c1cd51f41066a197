package com.torbedor.ting.base.data.model;

/**
 * A value shown as one item of a list, with the item's checked flag.
 */
public class ListItemData<T> {
	private T data;
	private boolean checked;

	public ListItemData(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
