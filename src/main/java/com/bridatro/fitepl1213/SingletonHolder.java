/*
 * Stores the last constructed instance, registered with its FiTApplication, and forwards objects
 * to that application's registerSingleton; getInsatnce is null until construction.
 */
package com.bridatro.fitepl1213;

public class SingletonHolder {
	
	private static volatile SingletonHolder self;
	private FiTApplication application;
	
	public SingletonHolder(FiTApplication app) {
		self = this;
		application = app;
		app.registerSingleton(this);
	}
	
	public static SingletonHolder getInsatnce() {
		return self;
	}
	
	public void registerSingleton(Object obj) {
		application.registerSingleton(obj);
	}
	
}
