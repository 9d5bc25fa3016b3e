/*
 * Counts how many times a java.util.Timer has run this task.
 */
package unnamed;

import java.util.TimerTask;

public class CounterTask extends TimerTask {

    public int count = 0;

    public void run() {
        count++;
    }
}
