/*
 * Declares one Bcoin-to-gold exchange option: a reached Bcoin threshold with its display text, the
 * Bcoin amount exchanged, the gold given, and whether and how the exchange may go ahead.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface BcoinExchangeIngot extends GacRestObject{
	
	public String getReachBcoin();
	public void setReachBcoin(String reachBcoin);
	
	public String getReachBcoinText();
	public void setReachBcoinText(String reachBcoinText);
	
	public String getExchangeBcoin() ;
	public void setExchangeBcoin(String exchangeBcoin);
	
	public String getGold() ;
	public void setGold(String gold);
	
	/**
	 * Eligibility and exchange status are integers, while the amounts above are strings.
	 */
	public int getCanExchange() ;
	public void setCanExchange(int canExchange);
	public String getExchangeTip() ;
	
	public void setExchangeTip(String exchangeTip);
	
	public int getExchangeStatus() ;
	public void setExchangeStatus(int exchangeStatus) ;

}
