/*
 * Holds one Integer user id per thread in a static ThreadLocal.
 */
package com.ralverio.dubbo.user;

public class UserLocal {
	private static ThreadLocal<Integer> user = new ThreadLocal<Integer>();
	
	public static void set(Integer value){
		user.set(value);
	}
	
	public static Integer get(){
		return user.get();
	}
}
