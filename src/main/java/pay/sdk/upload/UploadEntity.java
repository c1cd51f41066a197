/*
 * Base for upload jobs: the constructor stores the listener, creates the params and multiValues
 * maps and then calls the abstract init. Subclasses implement prepare, execute and getType, and
 * call notifyCallback to hand the entity to the listener.
 */
package pay.sdk.upload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UploadEntity {
	public String status = "WAIT";
	protected abstract void init();
	/**
	 * Subclass field initializers have not run when init is called, so an override sees their
	 * default values.
	 */
	public UploadEntity(ResponseListener listener) {
		this.callback = listener;
		System.out.println("peter startUPload File Aentity construtor");
		this.params = new HashMap<String, String>();
		this.multiValues = new HashMap<String, List<String>>();
		// init() runs after the maps exist, so an override can fill them.
		init();

	}

	public abstract void execute();
	public String fileName;
	protected abstract void prepare();
	public int count;
	public Map<String, String> params;
	public Map<String, List<String>> multiValues;
	public String receiverData;
	public abstract String getType();
	/**
	 * Does nothing if the constructor was given a null listener.
	 */
	public final void notifyCallback() {
		if (callback != null) {
			callback.onResponse(this);
		}
	}
	private ResponseListener callback;
	public String url;
}
