/*
 * Keeps one lazily created MessageManager holding the latest Message parsed from server JSON;
 * resetNormal drops both the message and the shared instance, so the next getInsatnce call builds
 * a fresh, registered manager.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

public class MessageManager implements Resetable{
	private MessageManager() { 
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	public static MessageManager getInsatnce() {
		// Double-checked locking: the volatile self field lets the unlocked first check see a
		// fully built instance, and the class lock stops two threads from both creating one.
		if(self == null) {
			synchronized (MessageManager.class){
				if(self == null) {
					self = new MessageManager();
				}
			}
		}
		return self;
	}
	
	public void updateMessageManager(String json) throws FiTWrongServerResponce {
		message = new Message(json);
	}
	
	public Message getMessage() {
		return message;
	}

	@Override
	public void resetNormal() {
		message = null;
		self = null;
		System.gc();
	}
	
	private volatile static MessageManager self;
	private Message message;
}
