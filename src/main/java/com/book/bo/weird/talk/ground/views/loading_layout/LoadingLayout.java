/*
 * Treats every child that is not one of its three state views as content, and shows either all of
 * that content or exactly one state. Each state view is created on its first show call, added over
 * the content at full size, and kept for later calls. Because of that, setLoading and setEmpty
 * only take effect before the first showLoading or showEmpty. show then walks all children and
 * sets each one's visibility by identity.
 */
package com.book.bo.weird.talk.ground.views.loading_layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.book.bo.weird.talk.R;

/**
 * Shows one state over its own children (the content): loading, empty (mEmptyText) or error
 * (mErrorText; a tap on it calls the retry listener). The state views are built when first shown,
 * from setLoading/setEmpty layouts when given.
 */
public class LoadingLayout extends FrameLayout {
    private int mLoadingLayoutId;
    private int mEmptyLayoutId;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private String mErrorText;
    private String mEmptyText;
    private OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getErrorText() {
        return mErrorText;
    }

    public void setErrorText(String text) {
        mErrorText = text;
        // The error view may already exist, so its text is updated in place. A null or empty text
        // falls back to the network-error string.
        if (mErrorView != null) ((TextView) mErrorView).setText(errorText());
    }

    public String getEmptyText() {
        return mEmptyText;
    }

    public void setEmptyText(String text) {
        // Unlike the error text, this is only applied at the next showEmpty.
        mEmptyText = text;
    }

    public void setRetryListener(OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setLoading(int layoutId) {
        mLoadingLayoutId = layoutId;
    }

    public void setEmpty(int layoutId) {
        mEmptyLayoutId = layoutId;
    }

    private String errorText() {
        return mErrorText == null || mErrorText.isEmpty()
                ? getContext().getString(R.string.bo_str_network_connection_exception) : mErrorText;
    }

    private TextView textView(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setText(text);
        return view;
    }

    private View addState(View view) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return view;
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = addState(mLoadingLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(mLoadingLayoutId, this, false)
                    : new ProgressBar(getContext()));
            // The default spinner keeps its own size, so the centred gravity from addState places
            // it in the middle instead of stretching it.
            if (mLoadingLayoutId == 0) {
                mLoadingView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                mLoadingView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = addState(mEmptyLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(mEmptyLayoutId, this, false)
                    : textView(null));
        }
        // A custom empty layout whose root is not a TextView never shows mEmptyText. A null text
        // leaves the previous one in place.
        if (mEmptyText != null && mEmptyView instanceof TextView) ((TextView) mEmptyView).setText(mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = addState(textView(errorText()));
            // The listener is read at click time, so setRetryListener also works after the error
            // view exists.
            mErrorView.setOnClickListener(v -> {
                if (mRetryListener != null) mRetryListener.onClick(v);
            });
        }
        show(mErrorView);
    }

    public void showContent() {
        show(null);
    }

    /** state null shows the content. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == mLoadingView || child == mEmptyView || child == mErrorView;
            // A state view is visible only if it is the one asked for, and content only when none
            // is. showError, for example, leaves just the error view visible and hides the
            // content, loading and empty views.
            child.setVisibility((isState ? child == state : state == null) ? VISIBLE : GONE);
        }
    }
}
