/*
 * Adapts the platform Scroller to the ScrollController interface by forwarding each call to one
 * wrapped instance created from the given context.
 */
package scroll;

import android.content.Context;
import android.widget.Scroller;

public class PlatformScroller extends ScrollController {

    public final Scroller scroller;

    public PlatformScroller(Context context) {
        this.scroller = new Scroller(context);
    }

    @Override
    public boolean computeScroll() {
        // Returns true while the animation is still running. The call also updates the position
        // that currentX and currentY read, so call it before reading them.
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
               int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public int currentX() {
        return scroller.getCurrX();
    }

    @Override
    public int currentY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public void forceStop(boolean finished) {
        scroller.forceFinished(finished);
    }
}
