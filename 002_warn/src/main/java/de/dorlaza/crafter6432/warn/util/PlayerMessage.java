/*
 * Delivers a possibly multi-line message. send splits the text on the literal "%n", converts
 * &-color codes in each non-empty part via color, and sends the parts to the player, or to the
 * logger, or to standard output when neither is given.
 */
package de.dorlaza.crafter6432.warn.util;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

public class PlayerMessage {
	private Player player;
	private String message;
	private Logger log;
	public PlayerMessage(Player p,String msg)
	{
		player=p;
		message=msg;
	}
	public PlayerMessage(Player p,String msg,Logger l)
	{
		player=p;
		message=msg;
		log=l;
	}
	public void send()
	{
		if(player!=null){
		// Empty parts are dropped, so a "%n" at either end or a doubled "%n" produces no blank
		// lines.
		String parts[] = this.message.split("%n");
		for(String part:parts)
		{
			if(part.length() > 0)
			player.sendMessage( color(part));
		}
		}else{
			String parts[] = this.message.split("%n");
			for(String part:parts)
			{
				if(log==null)
				{
					if(part.length() > 0)
					System.out.println(color(part));
				}
				else{
					if(part.length() > 0)
					log.info(color(part));
				}
			}
		}
	}public static String color(String msg)
	{
		String colormsg = msg;
		String colorCode[] = new String[18];
		colorCode[0] = "&0";
		colorCode[1] = "&1";
		colorCode[2] = "&2";
		colorCode[3] = "&3";
		colorCode[4] = "&4";
		colorCode[5] = "&5";
		colorCode[6] = "&6";
		colorCode[7] = "&7";
		colorCode[8] = "&8";
		colorCode[9] = "&9";
		colorCode[10] = "&a";
		colorCode[11] = "&b";
		colorCode[12] = "&c";
		colorCode[13] = "&d";
		colorCode[14] = "&e";
		colorCode[15] = "&f";
		colorCode[16] = "&k";
		colorCode[17] = "&r";
		for(String code:colorCode)
		{
			// Both cases map to the lowercase section-sign code, so "&A" and "&a" each become
			// "§a"; only the 18 listed codes are converted, and other &-sequences stay as they
			// are.
			String colored = code.replaceFirst("&", "§");
			colormsg = colormsg.replace(code, colored);
			colormsg = colormsg.replace(code.toUpperCase(), colored);
		}
		return colormsg;
	}
	private String randomColorCode(int len)
	{
		String out = "";
		for(int i=0; i < len;i++)
		{
			out+="§"+(int)(Math.random()*9);
		}
		
		return out+'§'+'f';
	}
	
}
