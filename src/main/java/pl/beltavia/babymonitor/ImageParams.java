/*
 * Holds an image's size, capture time, connection flag, debug text and error code; copyFrom copies
 * another instance, or on null sets error to 1 and leaves other fields unchanged.
 */
package pl.beltavia.babymonitor;

class ImageParams {
	int error;

	int width;
	int height;
	long timestampMs;
	String debug;
	boolean localConnection;
	
	public void copyFrom(ImageParams imageParams) {
		if (imageParams == null) {
			error = 1;
			return;
		}

		error = imageParams.error;
		width = imageParams.width;
		height = imageParams.height;
		timestampMs = imageParams.timestampMs;
		localConnection = imageParams.localConnection;
		if (imageParams.debug != null) {
			debug = new String(imageParams.debug);
		} else {
			debug = null;
		}
	}

	public ImageParams() {}
}
