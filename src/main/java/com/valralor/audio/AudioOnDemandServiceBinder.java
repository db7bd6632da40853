/*
 * Process-wide singleton that drives AudioOnDemandService. start() sends a play intent with the
 * preroll flag and item, bind() connects and hands the listener over, and the control methods
 * forward to the bound service. Until onServiceConnected sets service, control calls do nothing
 * and return false or null. unbind() detaches the listener before unbinding so the service stops
 * calling back, and stop() stops the service only if it is running.
 */
package com.valralor.audio;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valralor.audio.AudioOnDemandService.AudioOnDemandServiceListener;

public class AudioOnDemandServiceBinder {
	protected static AudioOnDemandServiceBinder instance=null;
	
	private AudioOnDemandService service=null;
	private boolean bound=false;
	private AudioOnDemandServiceListener listener=null;
	
	protected AudioOnDemandServiceBinder(){}
	
	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static AudioOnDemandServiceBinder getInstance(){
		if(instance==null){
			instance=new AudioOnDemandServiceBinder();
		}
		
		return instance;
	}

	/**
	 * Starting before binding keeps the service running after unbind, until stop() is called.
	 */
	public void startAndBind(Context context, AudioOnDemandServiceListener listener,boolean preroll,AudioOnDemandPlayerItem item){
		start(context,preroll,item);
		bind(context,listener);
	}
	
	public void start(Context context,boolean preroll,AudioOnDemandPlayerItem item){
		Intent intent = new Intent(context, AudioOnDemandService.class);
		intent.putExtra(AudioOnDemandService.PREROLL_KEY,preroll);
		intent.putExtra(AudioOnDemandService.AOD_ITEM_KEY, item);
		context.startService(intent);
	}

	public void bind(Context context,AudioOnDemandServiceListener listener){
		// Before the connection exists, the listener is held here and handed over in
		// onServiceConnected. Once connected, it is passed straight to the service. bound is set
		// from the request on, so an unbind before the connection still unbinds.
		if(!bound){
			this.listener=listener;
			
			Intent intent = new Intent(context, AudioOnDemandService.class);
			bound=context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}else if(service!=null){
			service.setListener(listener);
			this.listener=null;
		}else{
			this.listener=listener;
		}
	}
	
	public void unbindAndStop(Context context){
		unbind(context);
		stop(context);
	}
	
	public void unbind(Context context) {
		if(service!=null){
			service.setListener(null);
		}
		// A pending listener is never handed over once unbound.
		listener=null;
		
		if(bound) {
			try{
				// bound is cleared before unbindService, so a throwing call still leaves this
				// object unbound with no service.
				bound=false;
				context.unbindService(connection);
				service=null;
			}catch(Exception ex){
				bound=false;
				service=null;
			}
		}
	}
	
	public void stop(Context context){
		if (isServiceRunning(context)) {
			try{
				// Exceptions from stopService are ignored.
				context.stopService(new Intent(context, AudioOnDemandService.class));	
			}catch(Exception ex){}
		}
	}

	public static boolean isServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Compares every running service's class name with the service's full name;
	    // Integer.MAX_VALUE asks for all entries.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.valralor.audio.AudioOnDemandService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public boolean forceStop(){
		if(service!=null){
			service.forceStop();
			return true;
		}
		
		return false;
	}
	
	public boolean forceStopIfPaused(){
		if(service!=null){
			return service.forceStopIfPaused();
		}
		
		return false;
	}
	
	public boolean pause(){
		if(service!=null){
			return service.pause();
		}
		
		return false;
	}
	
	public void resume(){
		if(service!=null){
			service.resume();
		}
	}
	
	public AudioOnDemandPlayerItem getItem(){
		if(service!=null){
			return service.getItem();
		}
		
		return null;
	}
	
	private ServiceConnection connection = new ServiceConnection(){
		public void onServiceConnected(ComponentName className,IBinder binder) {
			// The cast works because the service runs in this process and its binder returns the
			// service itself; a listener stored before the connection is applied now and then
			// cleared.
			service = ((AudioOnDemandService.AudioOnDemandBinder)binder).getService();
			bound=true;
			
			if(listener!=null){
				service.setListener(listener);
			}
			listener=null;
		}

		public void onServiceDisconnected(ComponentName className) {
			// The binding stays until unbind, and the service comes back through
			// onServiceConnected. Until then, control calls find no service.
			service=null;
		}
	};
}
