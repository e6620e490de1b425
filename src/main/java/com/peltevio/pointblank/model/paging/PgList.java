/*
 * Holds one page of items plus the RemoteCursor used to reach neighbouring pages. append and
 * prepend grow the same list in place and return this, so calls can be chained.
 */
package com.peltevio.pointblank.model.paging;

import java.io.Serializable;
import java.util.List;

public class PgList<T> implements Serializable {

	protected List<T> data;
	public RemoteCursor cursor;

	public PgList() {}

	public PgList(List<T> data, RemoteCursor cursor) {
		this.data = data;
		this.cursor = cursor;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
	
	public List<T> getData() {
		return data;
	}

	public RemoteCursor getCursor() {
		return cursor;
	}

	public PgList append(List<T> newData) {
		data.addAll(newData);
		return this;
	}

	public PgList prepend(List<T> newData) {
		// New items go in front of the existing ones and keep their own order.
		data.addAll(0, newData);
		return this;
	}

	public boolean empty() {
		// A list whose data was never set counts as empty.
		return data == null || data.isEmpty();
	}

	public boolean contains(T elt) {
		return data.contains(elt);
	}

	public abstract class Summary implements Serializable{
	}

}
