/*
 * Base for anything the bitmap view can measure and draw through a matrix. It holds a listener
 * that an item uses to ask for a redraw and to check whether the view is attached.
 */
package com.belrinix.piccool.view.bitmapview.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

public abstract class RenderableItem
{
    /**
     * Weakly held, so the item does not keep the listener alive. Once the listener is collected,
     * isListenerReady is false and notifyChanged does nothing.
     */
    private WeakReference<ContentListener> listener;

    public abstract void draw(Canvas canvas, Matrix matrix);

    public abstract void mapBounds(RectF dst, Matrix m);

    public abstract int getWidth();

    public abstract int getHeight();

    public void onDetach()
    {
    }

    public void setListener(ContentListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    protected boolean isListenerReady()
    {
        if (listener == null)
            return false;
        ContentListener l = listener.get();
        return l != null ? l.isAttached() : false;
    }

    protected void notifyChanged()
    {
        ContentListener l = listener.get();
        if (l != null)
            l.onInvalidate();
    }

    public interface ContentListener
    {
        boolean isAttached();
        void onInvalidate();
    }

}
