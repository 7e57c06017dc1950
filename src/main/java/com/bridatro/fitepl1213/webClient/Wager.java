package com.bridatro.fitepl1213.webClient;

public enum Wager
{
    w_0p0,
    w_0p1,
    w_0p2,
    w_0p4,
    w_0p6,
    w_0p8,
    w_1p0;
    
    /**
     * Converts wager constant to string
     * @param source Wager value
     * @return String representation of wager
     */
    public static String toString(Wager source)
    {
    	switch(source)
    	{
    		case w_0p0: return "0.0";
    		case w_0p1: return "0.1";
    		case w_0p2: return "0.2";
    		case w_0p4: return "0.4";
    		case w_0p6: return "0.6";
    		case w_0p8: return "0.8";
    		case w_1p0: return "1.0";
    		default: return null;
    	}
    }
}
