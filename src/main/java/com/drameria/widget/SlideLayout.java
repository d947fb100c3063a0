/*
 * A two-child container that scrolls horizontally so a menu laid out to the right of the content
 * can be dragged into view. onMeasure takes the first child as the content and the second as the
 * menu, and makes the menu exactly as tall as the content. onLayout then places the menu just past
 * the content's right edge and records menuWidth. Touch handling turns finger movement into
 * scrollX values between 0 (closed) and menuWidth (open), and the Scroller animates snaps,
 * advanced frame by frame in computeScroll. startOffset carries the resting position from one
 * gesture to the next.
 */
package com.drameria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * <p>Description: 双页面, 左边为内容区域,右边为"菜单"区域
 * <p>可拖动左边内容区到右边菜单区
 * <p>菜单区高度默认和内容区相同
 * <p>内容区和菜单区默认只能水平拖动,垂直方向不能拖动
 *
 */

public class SlideLayout extends ViewGroup {

    /**
     * Length in milliseconds of every open, close or snap animation.
     */
    public static final int SCROLL_DURATION = 100;

    /**
     * Shared by every snap path; computeScroll reads its current x each frame, so any startScroll
     * must be followed by invalidate to take effect.
     */
    public Scroller scroller;

    public View contentView; //内容区域
    public View menuView; //菜单区域

    // 记录 onInterceptTouchEvent 中按下的位置
    public int downX, downY;
    /**
     * Stored as the negative of the scroll position a drag or snap ends at (the scroller's final x),
     * so it stays between -menuWidth (menu open) and 0 (menu closed).
     */
    public int startOffset; //上次拖动结束时x方向的偏移量
    /**
     * Set on each layout and used both to clamp dragging and to pick the open target; it stays 0
     * until the first layout pass.
     */
    public int menuWidth; //菜单宽度

    /**
     * Reset to true on each ACTION_DOWN and cleared by the first ACTION_MOVE seen in
     * onInterceptTouchEvent, so a press with no movement counts as a click.
     */
    public boolean isClick = true; //判断是否是一个点击事件
    public boolean isDragging; //是否在拖动

    public final void initScroller(Context context){
        scroller = new Scroller(context);
    }
    public SlideLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    /**
     * 菜单打开
     */
    public void openMenu(){
        // Scrolls from the current position by the remaining distance, ending at scrollX =
        // menuWidth.
        scroller.startScroll(getScrollX(),0,menuWidth - getScrollX(),0,SCROLL_DURATION);
        invalidate();
    }

    /**
     * 菜单关闭
     */
    public void closeMenu(){
        scroller.startScroll(getScrollX(),0,-getScrollX(),0,SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Returns true while the animation is still running, so each frame scrolls one step and
        // asks for another redraw until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public final void snapClosed() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, SCROLL_DURATION);
        invalidate();    // Force recomputation of scroll values.
        // The final x is always 0 here, since startScroll ends at getScrollX() + (-getScrollX()),
        // so the next drag starts from the closed position.
        startOffset = -scroller.getFinalX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                // These coordinates are the origin for the offsets computed in onTouchEvent, so
                // they must be recorded before any ACTION_MOVE.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                isClick = false;
                // Any movement steals the gesture from the children, so they never see a drag.
                return true;
            case MotionEvent.ACTION_UP:
                // A release is only intercepted when movement happened; a plain tap still reaches
                // the child under the finger.
                return !isClick;
        }
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();

        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        int menuWidth = menuView.getMeasuredWidth();
        int menuHeight = menuView.getMeasuredHeight();
        contentView.layout(paddingStart,paddingTop,paddingStart + contentWidth,paddingTop + contentHeight);
        // The menu starts right after the content, so it lies off-screen until scrollX grows past
        // 0.
        menuView.layout(paddingStart + contentWidth,paddingTop,paddingStart + contentWidth + menuWidth,paddingTop + Math.max(contentHeight,menuHeight));
        this.menuWidth = menuWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // Any other child count throws, since both layout and dragging assume exactly one content
        // view and one menu view.
        if (childCount != 2){
            throw new RuntimeException("only can host 2 direct child view");
        }
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        contentView = getChildAt(0);
        menuView  = getChildAt(1);

        //处理菜单区域和内容区域高度不一致的问题
        int menuWidth = menuView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        // Re-measures the menu with exact specs so its height equals the content height, whatever
        // its own layout asks for.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(contentHeight,MeasureSpec.EXACTLY));

        //处理padding问题
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();
        int paddingEnd = getPaddingEnd();
        int paddingBottom = getPaddingBottom();

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        paddingStart += paddingEnd;
        paddingTop += paddingBottom;

        switch (widthSpecMode){
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Wrap-content width is both children side by side plus horizontal padding, e.g.
                // content 300 + menu 120 + padding 20 = 440.
                width = paddingStart;
                for (int i = 0; i < childCount;i++){
                    width += getChildAt(i).getMeasuredWidth();
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                width = paddingStart;
        }

        switch (heightSpecMode){
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                height = Math.max(contentHeight,menuView.getMeasuredHeight()) + paddingTop;
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                height = paddingTop;
        }

        setMeasuredDimension(width,height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetY = (int) (event.getY() - downY);
                int offsetX = (int) (event.getX() - downX);
                // Once a drag has started it is kept, even if later movement turns mostly
                // vertical.
                if (Math.abs(offsetY) > Math.abs(offsetX) && !isDragging){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    snapClosed(); //把菜单布局收起
                }else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    isDragging = true;
                }
                if (isDragging){
                    // The finger takes over from an open or close animation still running.
                    scroller.forceFinished(true);
                    // For example, with menuWidth 200 and the menu closed (startOffset 0), moving
                    // the finger 80 px left gives offsetX -80 and newX -80, so the view scrolls to
                    // 80.
                    int newX = startOffset + offsetX;
                    if (newX < -menuWidth) {
                        newX = -menuWidth;
                    } else if (newX > 0) {
                        newX = 0;
                    }
                    scrollTo(-newX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snaps open when more than half the menu shows: with menuWidth 200, scrollX 120
                // is above 100 and opens fully; scrollX 100 closes.
                if (this.getScrollX() > (this.menuWidth >> 1)){ //打开菜单布局
                    scroller.startScroll(this.getScrollX(),0,this.menuWidth - this.getScrollX(),0,SCROLL_DURATION);
                }else { //关闭菜单布局
                    scroller.startScroll(this.getScrollX(),0,-this.getScrollX(),0,SCROLL_DURATION);
                }
                invalidate();
                // Where the animation ends, so the next drag starts from there.
                startOffset = -scroller.getFinalX();
                getParent().requestDisallowInterceptTouchEvent(false);
                isDragging = false;
                // Returning false for a release without movement leaves the tap unconsumed.
                if (this.isClick) return false;
                break;
            default:
                break;
        }
        return true;
    }
}
