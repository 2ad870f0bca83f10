package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.RT;

/** A ScrollView that reports scroll changes to an OnScrollListener.
 *
 */
@ClassMetadata(clazz=1182009315679151664L,container=1182009315679151664L,user=true)
public class ListenerScrollView extends ScrollView {
    static {
        RT.onClassInit(ListenerScrollView.class);
    }
    /** Constructor for an instance of this view created from code.
     * @param context The Context
     */
    @MethodMetadata(method=22086039388486929L)
    public ListenerScrollView(Context context) {
        super(context);
    }

    /** Constructor for an instance of this view, in an inflated view layout.
     * @param context The Context
     * @param attrs The AttributeSet to use
     */
    @MethodMetadata(method=-3551105853345980160L)
    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /** Constructor for an instance of this view, in an inflated view layout.
     * @param context The Context
     * @param attrs The AttributeSet to use
     * @param defStyle The default style
     */
    @MethodMetadata(method=131690747494506915L)
    public ListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }
    /**
     * Listener interface, called when the scroll position of the view changes.
     */
    @ClassMetadata(clazz=63308866522850928L,container=63308866522850928L,user=true)
    static public interface OnScrollListener
    {
        /** Called when the scroll position of the view changes.
         * 
         * @param top the current vertical scroll position (getScrollY()).
         */
        @MethodMetadata(method=3510466464056876271L)
        void onScrollChanged(int top);
    }
    @FieldMetadata(field=936099792285993335L)
    private OnScrollListener listener;
    
    /**
     * Sets the OnScrollListener to use.
     * 
     * @param listener the listener to set.
     */
    @MethodMetadata(method=4649598182122111344L)
    public void setOnScrollListener(OnScrollListener listener) {
        // Passing null stops the callbacks; only one listener is kept at a time.
        this.listener = listener;
    }

    @Override
    @MethodMetadata(method=393803396667012252L)
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // With no listener set, scrolling only falls through to ScrollView.
        if (this.listener != null)
        {
            // Reports getScrollY() instead of t; after a scroll the two are normally equal.
            // Horizontal changes also trigger the call with an unchanged value.
            this.listener.onScrollChanged(this.getScrollY());
        }
        // The listener runs before the superclass handler, so it sees the new position before
        // ScrollView's own processing.
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
