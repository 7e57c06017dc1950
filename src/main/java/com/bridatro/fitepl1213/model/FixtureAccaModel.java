/*
 * Holds one fixture's accumulator entry: a fixture id and name, the chosen odds and the fixture's
 * market. Its two overrides report an acca row that is not a block header, so code holding a
 * BaseMatchCentreModel can tell it from a FixtureModel, whose isAcca returns false.
 */
package com.bridatro.fitepl1213.model;

import java.io.Serializable;

public class FixtureAccaModel implements BaseMatchCentreModel, Serializable{

	private static final long serialVersionUID = 970124434930748957L;

	
	private String fixtureid 			= 	"";
	private String fixturename 			= 	"";
	private AccaOddsModel selectedBet			=	null;
	private AccaMarketFixtureModel bets	=	null;
	
	/**
	 * Each argument goes through its setter unchecked, so null or empty values replace the field
	 * defaults as given.
	 */
	public FixtureAccaModel(	String fixtureid ,
								String fixturename ,
								AccaOddsModel selectedBet ,
								AccaMarketFixtureModel bets){
		setFixtureid(fixtureid);
		setFixturename(fixturename);
		setSelectedBet(selectedBet);
		setBets(bets);
	}
	
	public String getFixturename() {
		return fixturename;
	}
	public void setFixturename(String fixturename) {
		this.fixturename = fixturename;
	}

	public String getFixtureid() {
		return fixtureid;
	}

	public void setFixtureid(String fixtureid) {
		this.fixtureid = fixtureid;
	}

	public AccaMarketFixtureModel getBets() {
		return bets;
	}

	public void setBets(AccaMarketFixtureModel bets) {
		this.bets = bets;
	}

	public AccaOddsModel getSelectedBet() {
		return selectedBet;
	}

	public void setSelectedBet(AccaOddsModel selectedBet) {
		this.selectedBet = selectedBet;
	}

	@Override
	public boolean isFixtureBlockHeader() {
		return false;
	}
	@Override
	public boolean isAcca() {
		return true;
	}
	
	
}
