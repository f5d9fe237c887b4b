/*
 * Two data states, each carrying an int code: OLD 0 and NEW 1.
 */
package app.download.state;

public enum DataState {
	OLD(0),
	NEW(1);

	public int code;
	DataState(int code) {
		this.code = code;
	}
}
