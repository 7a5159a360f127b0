/*
 * Base for every request handed to Worker. It takes an id from the worker at construction and
 * tracks a result starting at WAIT, a success flag and a done flag, all of which Worker updates.
 */
package de.dorlaza.crafter6432.warn.worker;

public class Job {

	private Worker worker;
	private int id;
	private boolean done = false;
	private boolean success = false;
	private Result res = Result.WAIT;

	public Job(Worker worker) {
		this.worker = worker;
		this.id = worker.getFreeId();
	}

	/**
	 * Worker calls this before offering the job to its output queue.
	 */
	protected void done() {
		done = true;
	}

	protected void setResult(Result rs) {
		this.res = rs;
	}

	public Result getResultState() {
		return res;
	}

	protected Worker getWorker() {
		return worker;
	}

	public boolean isSuccessful() {
		return success;
	}

	public void success() {
		success = true;
	}

	public boolean isDone() {
		return done;
	}
	
}
