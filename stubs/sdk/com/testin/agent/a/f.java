/*
 * Part of a small working replacement of the Testin crash SDK, not the real SDK: the worker that
 * d.b(int, String, String) starts. Nothing in the app calls d.b (a crash goes through d.a(int, String,
 * String) and its worker e), so this worker does nothing; it is here because d names it.
 */
package com.testin.agent.a;

class f extends Thread {

	f(d owner, int level, String crash, String info) {
	}
}
