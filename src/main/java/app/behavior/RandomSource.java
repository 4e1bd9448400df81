package app.behavior;

import java.util.Random;

import app.engine.Actor;
import com.zaldelia.lifecode.R;

/**
 * Picks one of the event zone names at random.
 */
public class RandomSource extends Behavior {
    private static final Random random = new Random();
    private static final int[] events = {R.string.onhungry, R.string.onheard, R.string.onmorning};

    public static String next() {
        return Actor.game.getString(events[random.nextInt(events.length)]);
    }
}
