package co.fentavan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SteamBotStatus {
	public int success;
	public ArrayList<SteamBot> bots;
	
	/**
	 * True only when success is positive and the bot with community id "fentavan" reports online.
	 */
	public boolean isLoginOnline() {
		if(success > 0) {
			for(SteamBot bot : bots) {
				if(bot.communityId.equals("fentavan") && bot.online)
					return true;
			}
		}
		
		return false;
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class SteamBot {
		public String id;
		public String communityId;
		public boolean online;
	}
}
