package de.dorlaza.crafter6432.warn;

import de.dorlaza.crafter6432.warn.storage.StoredPlayer;
import de.dorlaza.crafter6432.warn.worker.PlayerLogin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class Playerlistener implements Listener {
	Warn parent;
	boolean blockMoving;
	
	public Playerlistener(Warn warn) {
		parent = warn;
	}
	
	@EventHandler(priority=EventPriority.NORMAL)
	public void onLogin(PlayerLoginEvent e){
		StoredPlayer player = null;
		PlayerLogin pl = new PlayerLogin(parent.getWorker(), e.getPlayer().getName());
		parent.getWorker().newWork(pl);
		long time = 0;
		// wait up to about 200 ms for the worker to load the player
		while (!pl.isDone() && time != 200) {
			try {
				Thread.sleep(1);
				// Only completed sleeps count, so an interrupted sleep does not shorten the wait.
				time++;
			} catch (InterruptedException e1) {
			}	
		}
		player = pl.getPlayer();	
		if (player.isBanned()) {
			e.disallow(null, "Banned TODO more infos here");		
		}		
	}
	
	@EventHandler(priority=EventPriority.NORMAL)
	public void onMove (PlayerMoveEvent e){
		// A player with a warn that is not accepted yet stays put until /warn accept.
		blockMoving = false;
		for (Warning w : parent.getWorker().getStorage().getPlayer(e.getPlayer().getName()).getWarns())
			blockMoving = blockMoving || !w.getAcceped();
		e.setCancelled(blockMoving);
	}
	
	
	
	

}
