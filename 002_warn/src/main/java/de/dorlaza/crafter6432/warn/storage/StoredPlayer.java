/*
 * Holds one player's warning data in memory and keeps it in step with a Storage. The constructor
 * asks the storage to fill the fields by name, so id stays 0 for a player not yet in the database;
 * insert and save use that 0 to tell new players from stored ones. The issued and received
 * counters are raised locally and in the database in one call, while points, ban state and decay
 * time change only in memory until save writes them. Warnings load lazily on the first getWarns
 * call and reload after each add or delete through refresh.
 */
package de.dorlaza.crafter6432.warn.storage;

import de.dorlaza.crafter6432.warn.Warning;

public class StoredPlayer {

    private String name;
    private int id = 0;
    private Warning[] warns;
    private int issued;
    private int points;
    private boolean banned = false;
    private long lastPointDecay = 0;
    private int received;
    private Storage st;


    /**
     * If the storage has not connected, the lookup returns null and the fields keep their
     * defaults.
     */
    public StoredPlayer(String name, Storage st) { //Loads the stored player info if the player exists
        this.st = st;
        this.name = name;
        st.fillPlayerInfo(this);
    }

    protected void changeName(String newn) {
        this.name = newn;
    }

    protected void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Storage getStorage() {
        return st;
    }


    /**
     * The first call loads from storage; if that returns null, later calls try again.
     */
    public Warning[] getWarns() { //Return all warns which the player received
        if (warns == null) {
            warns = st.getWarns(this);
        }
        return warns;
    }

    /**
     * The result of addWarning is ignored, and refresh reloads both the player row and the whole
     * warning list afterwards.
     */
    public void addWarn(Warning warn) { //Receive a new warn
        st.addWarning(warn);
        refresh();
    }

    public void delWarn(Warning warn) {
        st.delWarn(warn);
        refresh();
    }

    protected void setIssued(int issued) {
        this.issued = issued;
    }

    /**
     * The local count and the database row are each raised by one, so they stay equal only if the
     * update succeeds.
     */
    public void addIssued() {
        issued++;
        st.addIssued(this);
    }

    public int warnsIssued() { //How many warnings this player has issued
        return issued;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isBanned() {
        return banned;
    }

    public void ban() {
        banned = true;
    }

    public void unban() {
        banned = false;
    }

    public void countupWarns() {
        received++;
        st.countupWarns(this);
    }

    public int getReceivedWarns() {
        return received;
    }

    protected void setReceivedWarns(int r) {
        received = r;
    }

    /**
     * getWarns may load the warnings from the database as a side effect. The boolean from
     * updatePlayerInfo is ignored, so a failed write shows only in the storage log.
     */
    public void save() throws NoSuchIDException { //Try to save changes to the DB
        if (getID() == 0) {
            throw new NoSuchIDException("Can't save without a ID use Insert at first");
        }
        if (getStorage() != null) {
            if (getWarns() != null) {
                getStorage().updatePlayerInfo(this);
            } else {
                throw new NullPointerException("Only the complete playerdata can be saved(Warns are missig)");
            }
        } else {
            throw new NullPointerException("Storage can't be null please check your database");
        }
    }

    /**
     * fillPlayerInfo never clears banned, so a local ban survives a refresh.
     */
    public void refresh() {
        st.fillPlayerInfo(this);
        this.warns = st.getWarns(this); //Refresh all warns
    }

    public long getLastPointDecay() {
        return lastPointDecay;
    }

    public void setlastPointDecay(long decay) {
        lastPointDecay = decay;
    }

    /**
     * insertPlayer sets the id from the generated key, so calling this again after that does
     * nothing.
     */
    public void insert() {//Inserts the player if it has no ID yet
        if (this.getID() == 0) {
            this.getStorage().insertPlayer(this);
        }
    }

}
