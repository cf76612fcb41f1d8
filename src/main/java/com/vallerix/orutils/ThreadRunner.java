/*
 * Starts a new thread that sleeps for a delay and then calls a given Method reflectively on an
 * object, with no argument, one String or one int. Each call returns the started thread, so the
 * caller can join it or interrupt it, and an interrupt during the sleep skips the call. Exceptions
 * from the sleep or the reflective call are printed rather than thrown.
 */
package com.vallerix.orutils;

import java.lang.reflect.Method;

public class ThreadRunner{

    public static Thread Run(final Object theObject, final Method method, final int delay) {
    	final int delayInMillis = delay;
    	
    	Thread thread = new Thread(new Runnable(){
    		public void run(){
        		  try {
						Thread.sleep(delayInMillis);
        				// The Method must take no parameters, or invoke throws inside the thread
        				// and only a stack trace shows it.
        				method.invoke(theObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
    		}
		});

		thread.start();
		
		return thread;
    }
    

    public static Thread RunWithStringData(final Object theObject, final Method method, String data) throws Exception{
    	// A delay of 0 runs the method as soon as the thread is scheduled.
    	return RunWithStringData(theObject, method, data, 0);
    }
    
    public static Thread RunWithStringData(final Object theObject, final Method method, String data, final int delay) throws Exception{   	
    	final int delayInMillis = delay;
    	final String argString = data;	

    	Thread thread = new Thread(new Runnable(){
    		public void run(){
        		  try {
						Thread.sleep(delayInMillis);
        				method.invoke(theObject, argString);
    				  } catch (Exception e) {
    						e.printStackTrace();
    					}
    		}
		});

		thread.start();
		
		return thread;
    }
    
    public static Thread RunWithIntData(final Object theObject, final Method method, int data) throws Exception{
    	return RunWithIntData(theObject, method, data, 0);
    }
    
    public static Thread RunWithIntData(final Object theObject, final Method method, int data, final int delay) throws Exception{   	
    	final int delayInMillis = delay;
    	final int argInt = data;	

    	Thread thread = new Thread(new Runnable(){
    		public void run(){
        		  try {
						Thread.sleep(delayInMillis);
        				// The int is boxed to an Integer and unboxed again by reflection, so the
        				// target may take int or Integer.
        				method.invoke(theObject, argInt);
					} catch (Exception e) {
						e.printStackTrace();
					}
    		}
		});

		thread.start();
		
		return thread;
    }
}
