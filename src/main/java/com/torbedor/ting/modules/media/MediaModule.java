package com.torbedor.ting.modules.media;

import android.content.Context;

import com.torbedor.ting.modules.media.extra.ExtraController;
import com.torbedor.ting.modules.media.extra.PhoneStateHandler;
import com.torbedor.ting.modules.notification.PlayerNotificationFacade;

/**
 * media's module startup and exit 
 */
public class MediaModule {
	
	/**
	 * we as module must be seeded in startup once, and onto the exit, dispose;
	 */
	public static void onStartUp(Context ctx) {
		// activate singleton objects
		MediaCallbackFrontFilter.getInstance();
		// Getting each instance here creates these singletons at startup instead of on first use.
		MediaBackgroundDirector.getInstance();
		
		// notification...
		PlayerNotificationFacade.getInstance();
		
		// hardware event support
		ExtraController.enableHeadSetPlug();
		ExtraController.enableWireControl();
		// phone state...
		PhoneStateHandler.initialize(ctx);
	}
	
	/**
	 * Undoes the headset, wire control and phone state setup from onStartUp. The singletons are
	 * left in place.
	 */
	public static void onExit() {
		ExtraController.disableHeadSetPlug();
		ExtraController.disableWireControl();
		PhoneStateHandler.dispose();
	}
}
