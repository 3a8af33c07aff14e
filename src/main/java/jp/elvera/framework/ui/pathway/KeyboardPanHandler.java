/*
 * Pans the detail view's ViewRangeModel with the arrow keys and switches pan mode with the space
 * bar. Pressing an arrow sets a unit direction and starts a Swing timer. Each timer tick, through
 * actionPerformed, shifts the range by a step scaled to the current zoom. Releasing any key stops
 * the timer and returns the view to SELECT mode with the default cursor. The timer and the
 * direction are shared between the key callbacks and the tick, and are cleared together on
 * release.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Timer;

class KeyboardPanHandler extends KeyAdapter
    implements ActionListener {

    /**
     * Non-null from an arrow key press until the next key release.
     */
    private Timer repeatTimer;

    private Point pressedDirection;

    private static final int PAN_STEP_PX = 40;

    private static final int REPEAT_DELAY_MS = 100;


    final AbstractDetailView view;


    KeyboardPanHandler(AbstractDetailView view) {
        this.view = view;
    }

    /**
     * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // A held key keeps sending keyPressed events, and while a timer already runs they are
        // ignored so that only one timer moves the view.
        if (this.isRepeating()) {
            return;
        }

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_KP_LEFT:
                this.pressedDirection = new Point(-1, 0);
                break;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_KP_UP:
                this.pressedDirection = new Point(0, -1);
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_KP_RIGHT:
                this.pressedDirection = new Point(1, 0);
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_KP_DOWN:
                this.pressedDirection = new Point(0, 1);
                break;
            case KeyEvent.VK_SPACE:
                // Space switches to pan only when no rubber-band selection is in progress, and it
                // leaves a grabbing cursor already set by a drag untouched.
                if (this.view.selectionRect == null) {
                    this.view.dragMode = AbstractDetailView.DragMode.PAN;
                    if (this.view.getCursor() != AbstractDetailView.GRABBING_CURSOR) {
                        this.view.setCursor(AbstractDetailView.GRAB_CURSOR);
                    }
                }
                return;
            default:
                this.pressedDirection = null;
                return;
        }

        // With an initial delay of zero the first step happens at once, then one more follows
        // every 100 ms while the key is held.
        this.repeatTimer = new Timer(REPEAT_DELAY_MS, this);
        this.repeatTimer.setRepeats(true);
        this.repeatTimer.setInitialDelay(0);
        this.repeatTimer.start();
    }

    /**
     * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent keyEvent) {
        if (this.isRepeating()) {
            this.repeatTimer.stop();
        }

        this.view.setCursor(Cursor.getDefaultCursor());
        this.view.dragMode = AbstractDetailView.DragMode.SELECT;

        this.repeatTimer = null;
        this.pressedDirection = null;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Rectangle rangeRect = this.view.viewRange.getRange();
        // 縦横どちらの移動量も幅の比率から求める
        float move = (float) rangeRect.width / (float) this.view.getWidth() * (float) PAN_STEP_PX;

        int x = rangeRect.x + Math.round(this.pressedDirection.x * move);
        int y = rangeRect.y + Math.round(this.pressedDirection.y * move);

        this.view.viewRange.setRange(new Rectangle(x, y, rangeRect.width, rangeRect.height));
    }

    private boolean isRepeating() {
        return this.repeatTimer != null && this.repeatTimer.isRunning();
    }
}
