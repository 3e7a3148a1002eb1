package com.testin.agent.a;

/**
 * Worker for d.a(int, String, String). It builds the report off the caller's thread.
 */
class e extends Thread {
	final d d_2;
	final int a_4;
	final String b;
	final String c;

	e(d owner, int level, String message, String detail) {
		this.d_2 = owner;
		this.a_4 = level;
		this.b = message;
		this.c = detail;
	}

	@Override
	public void run() {
		com.testin.agent.b.a data = com.testin.agent.e.a.a(this.d_2.d_2, this.a_4, 10, "", this.b,
				this.c);
		// Mode 0 uploads and mode 1 stores. Any other value never sets e, so the waiting caller
		// keeps polling.
		switch (com.testin.agent.e.d.b(this.d_2.d_2)) {
		case 0:
			this.d_2.a(data);
			break;
		case 1:
			try {
				com.testin.agent.e.a.a(this.d_2.d_2, data);
			} catch (Exception ex) {
				d.a(ex);
			} finally {
				this.d_2.e = true;
			}
			break;
		default:
			break;
		}
		super.run();
	}
}
