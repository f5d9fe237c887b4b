/*
 * Two source kinds, each carrying an int code: DOWNLOAD 0 and LOCAL 1.
 */
package app.download.state;

public enum SourceType {
	DOWNLOAD(0),
	LOCAL(1);

	public int code;
	SourceType(int code) {
		this.code = code;
	}
}
