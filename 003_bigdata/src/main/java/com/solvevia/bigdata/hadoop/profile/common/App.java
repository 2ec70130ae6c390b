/*
 * Prints a fixed greeting and exits.
 */
package com.solvevia.bigdata.hadoop.profile.common;

public class App {
	public static void main(String[] args) {
		System.out.println("Hello World!");
	}
}
