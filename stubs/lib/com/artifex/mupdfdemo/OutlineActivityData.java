/*
 * Stand-in for MuPDF's OutlineActivityData: a static holder for the document outline state.
 * Written from this app's calls; not the library's code.
 */
package com.artifex.mupdfdemo;

public class OutlineActivityData {

	private static OutlineActivityData sData;

	public static void set(OutlineActivityData data) {
		sData = data;
	}
}
