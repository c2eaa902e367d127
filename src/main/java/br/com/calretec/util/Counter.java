package br.com.calretec.util;

/**
 * Numbers the beats sent in this process.
 */
public class Counter {

	private int count;

	public synchronized int next() {
		return ++count;
	}
}
