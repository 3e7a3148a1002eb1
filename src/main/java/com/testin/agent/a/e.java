package com.testin.agent.a;

/**
 * Worker for d.a(int, String, String). It builds the report off the caller's thread.
 */
class e extends Thread {
	final d owner;
	final int level;
	final String message;
	final String detail;

	e(d owner, int level, String message, String detail) {
		this.owner = owner;
		this.level = level;
		this.message = message;
		this.detail = detail;
	}

	@Override
	public void run() {
		com.testin.agent.b.a data = com.testin.agent.e.a.a(this.owner.context, this.level, 10, "",
				this.message, this.detail);
		// Mode 0 uploads and mode 1 stores. Any other value never sets finished, so the waiting caller
		// keeps polling.
		switch (com.testin.agent.e.d.b(this.owner.context)) {
		case 0:
			this.owner.a(data);
			break;
		case 1:
			try {
				com.testin.agent.e.a.a(this.owner.context, data);
			} catch (Exception ex) {
				d.a(ex);
			} finally {
				this.owner.finished = true;
			}
			break;
		default:
			break;
		}
		super.run();
	}
}
