package jp.elvera.framework.ui.effect;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * An animation driven by a Swing timer on the event dispatch thread. start fires effectStart,
 * then each step calls compute and fires effectUpdate, and the last step fires effectEnd.
 */
public abstract class Effect {

    /** Length of one effect in milliseconds. */
    private static final int DURATION = 200;

    /** Interval between two steps in milliseconds. */
    private static final int INTERVAL = 20;

    private final EventListenerList listenerList = new EventListenerList();

    private final Timer timer = new Timer(INTERVAL, e -> step());

    private long startTime;

    private boolean running;

    public void addEffectListener(final EffectListener l) {
        listenerList.add(EffectListener.class, l);
    }

    public void removeEffectListener(final EffectListener l) {
        listenerList.remove(EffectListener.class, l);
    }

    /**
     * Starts the effect; a running effect is not restarted.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = System.currentTimeMillis();
        fire(0);
        timer.start();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Applies the effect at the given progress.
     *
     * @param fraction progress from 0 (start) to 1 (end)
     */
    protected abstract void compute(float fraction);

    private void step() {
        final float fraction = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) DURATION);
        compute(fraction);
        fire(1);
        if (fraction >= 1f) {
            // Stopped before effectEnd, so a listener may start another effect from there.
            timer.stop();
            running = false;
            fire(2);
        }
    }

    private void fire(final int kind) {
        final EffectEvent event = new EffectEvent(this);
        // A copy, so that listeners may remove themselves while being notified.
        for (final EffectListener l : listenerList.getListeners(EffectListener.class)) {
            switch (kind) {
            case 0:
                l.effectStart(event);
                break;
            case 1:
                l.effectUpdate(event);
                break;
            default:
                l.effectEnd(event);
                break;
            }
        }
    }
}
