/*
 * Runs database requests on a background thread. Callers build Job subclasses, enqueue them with
 * newWork, and collect finished ones with getLastJob. The loop takes one job at a time, dispatches
 * on its concrete type and works through Storage. It then sets the result, success and done before
 * offering the job to the output queue. setup must run before start, and done() ends the loop
 * after the current job.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.Warning;
import de.dorlaza.crafter6432.warn.storage.DBType;
import de.dorlaza.crafter6432.warn.storage.NoSuchIDException;
import de.dorlaza.crafter6432.warn.storage.Storage;
import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Worker extends Thread {

	/**
	 * Concurrent queues let the caller thread and this thread offer and poll without locking.
	 */
	private final Queue<Job> input = new ConcurrentLinkedQueue<Job>();
	private final Queue<Job> output = new ConcurrentLinkedQueue<Job>();
	private Storage storage;
	private int ids;
	private Logger logger = null;
	/**
	 * Volatile so that a done() call from another thread stops the loops.
	 */
	private volatile boolean done = false;

	@Override
	public void run() {
		// Without setup the thread ends at once, closing nothing.
		if (storage == null) {
			return;
		}
		while (!done) {
			// Idle wait: each empty check sleeps 10 ms, until work comes or done() is called.
			while (input.isEmpty() && !done) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			long start = System.currentTimeMillis();
			try {
				// Returns null when done() ended the idle wait with an empty queue. Null matches
				// no instanceof check, so that pass only logs its time.
				Job curWork = input.poll();
				if (curWork instanceof ShowWarns) {
					ShowWarns sw = (ShowWarns) curWork;
					StoredPlayer player = storage.getPlayer(sw.getPlayer());
					if (player != null) {
						sw.setWarns(player.getWarns());
						sw.setResult(Result.OK);
						sw.success();
					} else {
						sw.setResult(Result.PLAYERNOTFOUND);
					}
					sw.done();
					output.offer(sw);
				}
				if (curWork instanceof FetchPlayer) {
					FetchPlayer fp = (FetchPlayer) curWork;
					if (storage.getPlayer(fp.getPlayerName()) != null) {
						fp.setPlayer(storage.getPlayer(fp.getPlayerName()));
						fp.setResult(Result.OK);
						fp.success();
					} else {
						fp.setResult(Result.PLAYERNOTFOUND);
					}
					fp.done();
					output.offer(fp);
				}
				if (curWork instanceof AddWarn) {
					AddWarn aw = (AddWarn) curWork;
					StoredPlayer player = storage.getPlayer(aw.getPlayer());
					StoredPlayer sender = storage.getPlayer(aw.getSender());
					if (player != null && sender != null) {
						Warning w = new Warning(player, sender, 0);
						w.getSender().addIssued();
						w.getPlayer().countupWarns();
						w.setAcceped(false);
						w.setReason(aw.getReason());
						// The points become the warning level and are added to the total. For
						// example, 5 points plus a level 3 warning gives 8.
						w.setLevel(aw.getPoints());
						player.setPoints(player.getPoints()
								+ w.getLevel());
						w.setLocation(aw.getLocation());
						w.setDate(aw.getDate());
						// A failed save is only logged; the warning is still attached and the job
						// still reports OK.
						try {
							player.save();
							sender.save();
						} catch (NoSuchIDException e) {
							log(e.getMessage(), Level.WARNING);
						}
						player.addWarn(w);
						aw.setWarn(w);
						aw.setResult(Result.OK);
						aw.success();
					} else {
						aw.setResult(Result.PLAYERNOTFOUND);
					}
					aw.done();
					output.offer(aw);
				}
				if (curWork instanceof DelWarn) {
					DelWarn dw = (DelWarn) curWork;
					// The player comes from the warning itself, so PLAYERNOTFOUND means the
					// warning holds none.
					StoredPlayer player = dw.getWarn().getPlayer();
					if (player != null) {
						player.delWarn(dw.getWarn());
						dw.setResult(Result.OK);
						dw.success();
					} else {
						dw.setResult(Result.PLAYERNOTFOUND);
					}
					dw.done();
					output.offer(dw);
				}
				if (curWork instanceof AcceptLastWarn) {
					AcceptLastWarn ac = (AcceptLastWarn) curWork;
					StoredPlayer sp = storage.getPlayer(ac.getPlayer());
					if (sp != null) {
						ac.setPlayer(sp);
						// pick the oldest warning that has not been accepted yet
						Warning oldest = null;
						for (Warning w : sp.getWarns()) {
							if (!w.getAcceped()) {
								if (oldest == null) {
									oldest = w;
								} else {
									// A strict comparison keeps the first of equal dates. For
									// dates 200, 100, 100 it picks the second warning.
									if (w.getDate().getTime() < oldest.getDate()
											.getTime()) {
										oldest = w;
									}
								}
							}
						}
						if (oldest != null) {
							oldest.setAcceped(true);
							oldest.save();
							ac.setResult(Result.OK);
							ac.setAcceped(oldest);
							ac.success();
						} else {
							ac.setResult(Result.NOWORK);
						}
					} else {
						ac.setResult(Result.PLAYERNOTFOUND);
					}
					ac.done();
					output.offer(ac);
				}
				if (curWork instanceof PlayerLogin) {
					PlayerLogin pl = (PlayerLogin) curWork;
					// An unknown name gets a new record inserted, so a login that throws nothing
					// ends OK.
					pl.setPlayer(storage.getPlayer(pl.getPlayerName()));
					if (pl.getPlayer() == null) {
						pl.setPlayer(new StoredPlayer(pl.getPlayerName(),
								storage));
						pl.getPlayer().insert();
						log(pl.getPlayerName() + " saved.", Level.INFO);
					}
					pl.setResult(Result.OK);
					pl.done();
					pl.success();
					output.offer(pl);
				}
				if (curWork instanceof PrepareTeleport) {
					PrepareTeleport pt = (PrepareTeleport) curWork;
					StoredPlayer sp = storage.getPlayer(pt.getPlayer());
					if (sp!=null) {
						Warning[] warns = sp.getWarns();
						for(int i=0; i<warns.length; i++){
							// Positions are one-based: id 2 selects warns[1]. An id of 0 or above
							// the length leaves the warning null.
							if(i == pt.getId()-1){
								pt.setWarn(warns[i]);
							}
						}
						if(pt.getWarn() !=null){
							pt.setResult(Result.OK);
							pt.success();
						}else{
							pt.setResult(Result.NOTFOUND);
						}
					} else {
						pt.setResult(Result.PLAYERNOTFOUND);
					}
					pt.done();
					output.offer(pt);
				}
				if (curWork instanceof RemovePoints) {
					RemovePoints rp = (RemovePoints) curWork;
					StoredPlayer sp = storage.getPlayer(rp.getPlayer());
					if (sp != null) {
						// A total of exactly 0 is allowed. For example, 3 points minus 5 gives
						// ERROR and nothing changes.
						if (sp.getPoints() - rp.getAmount() < 0) {
							rp.setResult(Result.ERROR);
						} else {
							sp.setPoints(sp.getPoints() - rp.getAmount());
							try {
								sp.save();
								rp.success();
								rp.setResult(Result.OK);
							} catch (NoSuchIDException e) {
								rp.setResult(Result.ERROR);
								log(e.getMessage(), Level.WARNING);
							}
						}
					} else {
						rp.setResult(Result.PLAYERNOTFOUND);
					}
					rp.done();
					output.offer(rp);
				}
			} catch (Exception e) {
				log(e.getMessage(), Level.SEVERE);
				e.printStackTrace();
			}
			log("Query took: " + (System.currentTimeMillis() - start) + "ms", Level.INFO);
		}
		storage.close();
		log("Conection closed.", Level.INFO);
	}

	public Storage getStorage() {
		return storage;
	}

	public void done() {
		done = true;
	}

	/**
	 * DBType.valueOf throws IllegalArgumentException unless dbtype matches a constant name
	 * exactly.
	 */
	public void setup(String dbtype, String db, String tablePrefix,
			String dbuser, String dbpass, String dbhost, int dbport) {
		storage = new Storage();
		storage.connect(DBType.valueOf(dbtype), db, tablePrefix, dbuser,
				dbpass, dbhost, dbport);
	}

	/**
	 * Also passes the logger to Storage and to this class; after the other setup, log prints
	 * nothing.
	 */
	public void setup(String dbtype, String db, String tablePrefix,
			String dbuser, String dbpass, String dbhost, int dbport,
			Logger logger) {
		storage = new Storage();
		storage.setLogger(logger);

		storage.connect(DBType.valueOf(dbtype), db, tablePrefix, dbuser,
				dbpass, dbhost, dbport);
		this.logger=logger;
	}

	/**
	 * Returns one finished job per call in completion order, or null when none is waiting.
	 */
	public Job getLastJob() {
		if (!output.isEmpty()) {
			return output.poll();
		} else {
			return null;
		}
	}

	public void newWork(Job j) {
		input.offer(j);
	}

	/**
	 * Called by each Job constructor, so the third job created gets id 3.
	 */
	protected int getFreeId() {
		ids++;
		return ids;
	}
	
	private void log(String msg, Level lvl){
		if(logger!=null){
			logger.log(lvl, msg);
		}
	}

}
