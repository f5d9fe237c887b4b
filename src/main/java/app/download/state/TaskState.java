/*
 * Six task states, each carrying an int code from 0 to 5 in declaration order.
 */
package app.download.state;

public enum TaskState {
	DONE(0),
	ERROR(1),
	DOWNLOADING(2),
	WAITING(3),
	PAUSED(4),
	CANCELLED(5);

	public int code;
	TaskState(int code) {
		this.code = code;
	}
}
