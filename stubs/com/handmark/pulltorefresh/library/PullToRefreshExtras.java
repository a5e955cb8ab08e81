// Stand-in for a member of a modified pull-to-refresh library: 2.1.1 (com.handmark.pulltorefresh.library)
// lacks PullToRefreshListView.setShowRefreshTextWhenEmpty(boolean), so the task-list fragments call this
// static form. While the list is empty, its empty view shows the header's text (pull or refreshing label).
package com.handmark.pulltorefresh.library;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class PullToRefreshExtras {
    private PullToRefreshExtras() {
    }

    public static void setShowRefreshTextWhenEmpty(PullToRefreshListView view, boolean show) {
        if (!show) {
            view.setEmptyView(null);
            return;
        }
        final TextView header = (TextView) view.getHeaderLayout().findViewById(R.id.pull_to_refresh_text);
        final TextView empty = new TextView(view.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText(header.getText());
        empty.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!empty.getText().toString().equals(header.getText().toString())) {
                    empty.setText(header.getText());
                }
                return true;
            }
        });
        view.setEmptyView(empty);
    }
}
