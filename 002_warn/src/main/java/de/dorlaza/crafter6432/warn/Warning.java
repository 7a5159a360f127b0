package de.dorlaza.crafter6432.warn;

import de.dorlaza.crafter6432.warn.storage.SimpleLocation;
import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

import java.sql.Date;

/**
 * stored general informations about a warning
 */
public class Warning {
	private StoredPlayer player = null;
	private StoredPlayer sender = null;
	/**
	 * Creation time in millis defaults to construction; setDate replaces it.
	 */
	private long date = System.currentTimeMillis();
	private long acceptedDate = 0;
	/**
	 * Level 1 and a generic reason apply until the setters change them.
	 */
	private int level = 1;
	private String reason = "Not following server rules";
	private int id;
	/**
	 * Only setAcceped(boolean) writes this, so the unboxing in getAcceped never sees null.
	 */
	private Boolean acceped = false;
	private SimpleLocation pos;
	
	/**
	 * creates a new Warning from existing Player
	 * @param player who has this Warning
	 * @param sender who created it
	 * @param id id of this warn in the storage
	 */
	public Warning(StoredPlayer player,StoredPlayer sender,int id) {	
		this.player = player;
		this.sender = sender;
		// The fields are set first, but the exception aborts construction, so no Warning exists
		// with a null player or sender.
		if (player == null || sender == null) {
			throw new NullPointerException("Player and/or Sender can't be null");
		}
		this.id = id;
	}
	
	/**
	 * returns the position stored with this warning
	 * @return a simple location
	 */
	public SimpleLocation getLocation(){
		return pos;
	}
	
	/**
	 * sets the position stored with this warning
	 * @param loc
	 */
	public void setLocation(SimpleLocation loc){
		this.pos = loc;
	}
	/**
	 * returns the "owner" of the Warning
	 * @return
	 */
	public StoredPlayer getPlayer() {
		return player;
	}
	
	/**
	 * returns if this warning accepted (from player)
	 * @return true if accepted
	 */
	public boolean getAcceped() {
		return acceped;
	}
	
	/**
	 * when the warn was accepted
	 * @return time in millis
	 */
	public long getAccepedDate() {
		return acceptedDate;
	}
	
	/**
	 * sets if this warning is accepted
	 * @param acceped
	 */
	public void setAcceped(boolean acceped) {
		this.acceped = acceped;
	}
	
	/**
	 * sets when this warning was accepted
	 * @param acceped time in millis
	 */
	public void setAccepedDate(long acceped) {
		this.acceptedDate = acceped;
	}
	
	/**
	 * returns who created this warning
	 * @return
	 */
	public StoredPlayer getSender() {
		return sender;
	}

	/**
	 * returns the level of this warning
	 * @return
	 */
	public Integer getLevel() {
		return level;
	}

	/**
	 * returns the reason for this warning
	 * @return
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * returns when the warning was created
	 * @return
	 */
	public Date getDate() {
		// A new Date is built on each call, so changing it leaves the stored millis unchanged.
		return new Date(date);
	}

	/**
	 * sets the reason for this warning
	 * @param reason
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * sets the warning level
	 * @param level
	 */
	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * sets the date this warning was created
	 * @param date
	 */
	public void setDate(Long date) {
		this.date = date;
	}

	/**
	 * returns the ID of this waning in the storage
	 * @return
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * save it via this.player
	 */
	public void save(){
		// Saving goes through the owning player's storage, so the owner decides where the warning
		// is written.
		player.getStorage().updateWarn(this);
	}
	

	
}
