package pay.sdk.upload;

/**
 * Told by UploadEntity.notifyCallback when an entity's request is done.
 */
public interface ResponseListener {
	public void onResponse(UploadEntity entity);
}
