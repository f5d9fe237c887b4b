/*
 * Counts down to an end time on the main looper and tells a listener how many whole seconds are
 * left. start caps the duration, sets endTime from elapsedRealtime and runs tickTask at once.
 * tickTask reposts itself every 200 ms while at least one second remains, and it notifies only
 * when the floored number of seconds changes.
 */
package app.consent;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Countdown {

    public final Handler handler = new Handler(Looper.getMainLooper());

    public TickListener listener;
    public long endTime;
    public int lastSeconds = -1;

    public void start(long millis) {
        long maxMillis = SdkDefaults.Limits.maxCountdownMillis;
        if (millis > maxMillis) {
            millis = maxMillis;
        }
        endTime = SystemClock.elapsedRealtime() + millis;
        tickTask.run();
    }

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Floored: 2,999 ms left gives 2. The last tick reports 0, or a negative value if the
            // post ran late.
            int remainingSeconds = (int) Math.floor((float) (endTime - SystemClock.elapsedRealtime()) / 1000f);

            // Check again in 200 ms while time remains.
            if (remainingSeconds > 0) {
                // Removing the pending tick first leaves only one queued, even if start is called
                // again while a countdown is running.
                handler.removeCallbacks(tickTask);
                handler.postDelayed(tickTask, 200);
            }

            if (remainingSeconds == lastSeconds) {
                return;
            } else {
                lastSeconds = remainingSeconds;
            }

            if (listener != null) {
                listener.onCountdownTick(remainingSeconds);
            }
        }
    };

    public boolean isFinished() {
        // An endTime of 0 means start has never been called.
        return endTime == 0 || (SystemClock.elapsedRealtime() > endTime);
    }

    public interface TickListener {
        public void onCountdownTick(int i);
    }
}
