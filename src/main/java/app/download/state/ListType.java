/*
 * List entry kinds with int codes; rows are matched against SUGGEST and BOOKMARK by code.
 */
package app.download.state;

public enum ListType {
	BOOKMARK(0),
	SUGGEST(1),
	HISTORY(2),
	FINDER(3);

	public int code;
	ListType(int code) {
		this.code = code;
	}
}
