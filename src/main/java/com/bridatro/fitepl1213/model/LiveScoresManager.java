/*
 * Holds the most recently parsed LiveScores in a lazily created singleton that is registered with
 * SingletonHolder. updateLiveScores replaces the held value only when parsing succeeds; on failure
 * the previous value remains. getLiveScores returns null before the first success and after a
 * reset. resetNormal drops both the data and the instance, so the next getInsatnce builds a new
 * one.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

public class LiveScoresManager implements Resetable {
	private LiveScores liveScores;
	private static volatile LiveScoresManager self;

	private LiveScoresManager () {
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static LiveScoresManager getInsatnce() {
        if(self == null) {
        	synchronized (LiveScoresManager.class) {
        		if(self == null) 
        			self = new LiveScoresManager();
			}
        }
        return self;
    }
	
	public void updateLiveScores (String data) throws FiTWrongServerResponce {
		
			liveScores = new LiveScores(data);

	}
	
	public LiveScores getLiveScores() {
		return liveScores;
	}
	
	@Override
	public void resetNormal() {
		liveScores = null;
		self = null;
		System.gc();
	}
}
