package pay.sdk.upload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UploadEntity {
	/**
	 * Every entity starts in the WAIT state.
	 */
	public String status = "WAIT";
	protected abstract void init();
	public UploadEntity(ResponseListener listener) {
		this.callback = listener;
		System.out.println("peter startUPload File Aentity construtor");
		// init() runs before params and multiValues are assigned, so an override sees them null
		// and anything it stores there is replaced.
		init();
		this.params = new HashMap<String, String>();
		this.multiValues = new HashMap<String, List<String>>();

	}

	public abstract void execute();
	public String fileName;
	protected abstract void prepare();
	public int count;
	public Map<String, String> params;
	public Map<String, List<String>> multiValues;
	public String receiverData;
	public abstract String getType();
	public final void notifyCallback() {
		if (callback != null) {
			callback.onResponse(this);
		}
	}
	private ResponseListener callback;
	public String url;
}
