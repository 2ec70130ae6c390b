/*
 * Holds two values of independent types, a left and a right, each read and replaced through its
 * own getter and setter.
 */
package com.solvevia.bigdata.common;

public class Pair<L, R> {

	private R objr;
	private L objl;

	public Pair(L objl, R objr) {
		super();
		this.objr = objr;
		this.objl = objl;
	}

	public L getL() {
		return objl;
	}

	public void setR(R right) {
		this.objr = right;
	}

	public R getR() {
		return objr;
	}

	public void setL(L left) {
		this.objl = left;
	}
}
