/*
 * Pairs an int resource with a value of any type, both public and also readable and writable
 * through getters and setters.
 */
package com.yy.yyudbsec.widget;

public class ItemData<Data> {
	public int resource;
	public Data data;

	public ItemData(int resource, Data data) {
		super();
		this.resource = resource;
		this.data = data;
	}

	public Data getData() {
		return data;
	}

	public int getResource() {
		return resource;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

}
