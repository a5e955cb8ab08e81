/*
 * Extends ListView with a pull-to-refresh header and passes clicks on grid cells to group and
 * child listeners. Rows come from a GridListAdapter that wraps an ExpandableListAdapter. Changing
 * the column count or group visibility calls notifyDataSetChanged on that wrapper. A header row
 * sits first in the list and is revealed by touch drags while the list is at the top. onTouchEvent
 * moves refreshState among 2 (idle), 1 (pulling, below the threshold) and 0 (past the threshold),
 * updateHeader redraws the text and arrow for each state, and releasing in state 0 calls the
 * refresh listener. onScroll keeps firstVisibleItem current, and that value decides when a drag
 * may start.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.util.DisplayUtils;
import cn.briletia.coupon.R;

/**
 * 带下拉刷新的表格视图
 * 可以注册 OnGroupClickListener 和 OnChildClickListener
 */
public class GridListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Adapter position of the first visible row, kept current by onScroll. 0 means the header row
     * is on screen, and that is the only time a drag can be armed.
     */
    private int firstVisibleItem;
	/**
	 * Listener passed to setOnScrollListener. The view registers itself with the superclass and
	 * forwards every scroll callback here.
	 */
	private AbsListView.OnScrollListener userScrollListener;
    private OnRefreshListener refreshListener;
    private OnGroupClickListener groupClickListener;
    private OnChildClickListener childClickListener;
    /**
     * Set only by setAdapter(ExpandableListAdapter). setColumenCount and setShowGroupView refresh
     * it, so they do not refresh an adapter passed straight to setAdapter(ListAdapter).
     */
    private GridListAdapter gridAdapter;
    private Rect rect;
    int columnCount = 3;
    /**
     * Resource id from the grid_style attribute, or 0 when the attribute is not set.
     */
    int styleResId;
    private boolean showGroupView = true;
    /*
     *  下面是下拉刷新使用的变量
     */
    private View headerView;
    private ImageView arrowView;
    private TextView headerText;
    private RotateAnimation rotateUpAnimation, rotateDownAnimation;
    /**
     * Pull state: 2 is idle with the header hidden, 1 is pulled down but below the release
     * threshold, and 0 is past the threshold, where releasing triggers a refresh.
     */
    private int refreshState;
    private int headerHeight;
    /**
     * True from the first touch event seen while the header row is visible until the gesture ends.
     * startY holds the Y recorded at that moment.
     */
    private boolean dragging;
    private int startY;
    /**
     * Set on entering state 0 so that falling back to state 1 plays the arrow's down rotation
     * once. Cleared when the gesture ends.
     */
    private boolean releaseRefresh;

	public GridListView(Context context) {
		this(context, null);
        // Runs only on this constructor path. A view inflated from XML uses the two-argument
        // constructor and keeps its default focusability.
        this.setFocusable(false);
	}
	
	public GridListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSelector(android.R.color.transparent);
        rect = new Rect();
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.GridListView, 0, 0);
        styleResId = array.getResourceId(R.styleable.GridListView_grid_style, 0);
        array.recycle();
        /****下面的代码是用来实现下拉刷新效果的*****/
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.listview_header_for_flip, null);
        headerText = (TextView)headerView.findViewById(R.id.prompt);
        arrowView = (ImageView)headerView.findViewById(R.id.head_arrowImageView);
        // Header height is 48 dp in pixels, e.g. 96 px at density 2. A top padding of minus that
        // amount keeps the header hidden until a pull changes the padding.
        headerHeight = DisplayUtils.dipToPx(context, 48);
        headerView.setPadding(0, headerHeight * (-1), 0, 0);
        headerView.invalidate();
        // Added as a non-selectable header, so it is adapter position 0, which is the row
        // firstVisibleItem is compared against.
        this.addHeaderView(headerView, null, false);

        // Both arrow rotations pivot on the image centre and last 200 ms. fillAfter keeps the
        // final angle, so the arrow stays flipped between the two animations.
        rotateUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(200);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);
        refreshState = 2;
        dragging = false;
        startY = 0;
        firstVisibleItem = 0;
        releaseRefresh = false;
        refreshListener = null;
        /****以上的代码是用来实现下拉刷新的*****/
        super.setOnScrollListener(this);
	}

    /**
     * 当拉倒一定距离时下拉刷新的箭头更新
     */
    private void updateHeader() {
        // Called after each state change. State 0 flips the arrow up, state 1 flips it back only
        // when arriving from state 0, and state 2 hides the header again by restoring the negative
        // padding.
        switch (refreshState) {
            case 0:  // 下拉到一定距离，但未松手
                headerText.setVisibility(VISIBLE);
                headerText.setText("松开可以刷新");
                arrowView.setVisibility(VISIBLE);
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateUpAnimation);
                break;
            case 1:  // 下拉还没超过松手刷新的界限
                headerText.setVisibility(View.VISIBLE);
                headerText.setText("下拉可以刷新");
                arrowView.clearAnimation();
                arrowView.setVisibility(View.VISIBLE);
                if(releaseRefresh == true){
                    releaseRefresh = false;
                    arrowView.startAnimation(rotateDownAnimation);
                }
                break;
            case 2: // 没有下拉
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                arrowView.clearAnimation();
                headerText.setText("下拉可以刷新");
                break;
            default:
                break;
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Returns 1 when group views are shown and 0 otherwise, following showGroupView.
     */
    final int getGroupHeight() {
        return showGroupView ? 1 : 0;
    }

    /**
     * Builds a new wrapper around the given adapter without installing it or storing it in
     * gridAdapter.
     */
    public GridListAdapter createAdapter(ExpandableListAdapter adapter) {
        return new GridListAdapter(this, adapter, this);
    }

    /**
     * Ends a pull the same way ACTION_UP does. From state 1 the header just hides; from state 0 it
     * hides and the refresh listener is called. In state 2 only the drag flags are reset.
     */
    public void finishRefresh() {
        if (refreshState == 1) {  // 如果拉不到上界，自动消失
            refreshState = 2;
            updateHeader();
        } else if(refreshState == 0) {  // 如果拉到了上界，重置下拉箭头
            refreshState = 2;
            updateHeader();
            notifyRefresh();
        }
        dragging = false;
        releaseRefresh = false;
    }

    public void notifyGroupClick(View v, int groupPosition) {
        if (groupClickListener != null) {
            groupClickListener.onGroupClick(this, v, groupPosition);
        }
    }

    public void notifyChildClick(View v, int groupPosition, int childPosition) {
        if (childClickListener != null) {
            childClickListener.onChildClick(this, v, groupPosition, childPosition);
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public void onClick(View view) {
        // Cells carry a GridItemTag, and any other tag or none is ignored. Type 0 reports a group
        // click with the tag's position, type 1 reports a child click with both positions, and
        // other types do nothing.
        Object object = view.getTag();
        if(object instanceof GridItemTag) {
            GridItemTag tag = (GridItemTag)object;
            int groupPosition = tag.getPosition();
            int childPosition = tag.getChildPosition();
            if(tag.getType() == 0){  // 点击到了group
                notifyGroupClick(view, groupPosition);
            }else if(tag.getType() == 1){  // 点击到了child
                notifyChildClick(view, groupPosition, childPosition);
            }
        }
    }

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
		if(userScrollListener != null) userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		if(userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
	}

    /*
     * 当手正在拖动的时候的时候，处理下拉刷新的状态
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Y is truncated to whole pixels. The pull distance is curY - startY and one third of it
        // moves the header, so with a 96 px header, state 0 needs a 288 px drag.
        final int curY = (int) ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A press arms the drag only when the header row is the first visible item.
                // Otherwise the move case can still arm it once the list reaches the top.
                if (!dragging && firstVisibleItem == 0) {
                    dragging = true;
                    startY = curY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // State 1 only hides the header; state 0 hides it and then calls the refresh
                // listener. The drag flags are cleared in every state so the next gesture starts
                // fresh.
                if(refreshState == 1){  // 如果拉不到上界，自动消失
                    refreshState = 2;
                    updateHeader();
                }else if(refreshState == 0) {  // 如果拉到了上界，重置下拉箭头
                    refreshState = 2;
                    updateHeader();
                    notifyRefresh();
                }
                dragging = false;
                releaseRefresh = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull is no release: the header is hidden again without a refresh.
                refreshState = 2;
                updateHeader();
                dragging = false;
                releaseRefresh = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && firstVisibleItem == 0) {
                    dragging = true;
                    startY = curY;
                }
                if(dragging == true){
                    if(refreshState == 0){ // 下拉超过了松手刷新的界限
                        // setSelection(0) keeps the list at the top while the header stretches.
                        // Pulling back below the threshold, but still downward, returns to state
                        // 1. Reaching or passing the start point returns to idle.
                        setSelection(0);
                        if(((curY - startY) / 3) < headerHeight && (curY - startY) > 0){
                            refreshState = 1;
                            updateHeader();
                        }
                        else if(curY - startY <= 0){
                            refreshState = 2;
                            updateHeader();
                        }
                        // Padding follows the pull with integer division, e.g. a distance of 150
                        // with a 96 px header gives -96 + 50 = -46, so about half the header
                        // shows.
                        headerView.setPadding(0, -headerHeight + (curY-startY)/3, 0, 0);
                    }else if(refreshState == 1){ // 下拉还没超过松手刷新的界限
                        setSelection(0);
                        // Reaching distance/3 >= headerHeight moves to state 0 and sets
                        // releaseRefresh, so a later fall back to state 1 rotates the arrow down.
                        if(((curY - startY) / 3) >= headerHeight ){
                            refreshState = 0;
                            releaseRefresh = true;
                            updateHeader();
                        }
                        else if(curY - startY <= 0){
                            refreshState = 2;
                            updateHeader();
                        }
                        headerView.setPadding(0, -headerHeight + (curY-startY)/3, 0, 0);
                    }else if(refreshState == 2){
                        // From idle, only a downward move starts the pull. The header padding does
                        // not change until the next move event.
                        if(curY - startY > 0) {
                            refreshState = 1;
                            updateHeader();
                        }
                    }
                }
                break;
        }
        // The event always continues to ListView, so normal scrolling and clicks work alongside
        // the pull handling.
        return super.onTouchEvent(ev);
    }
	
	public void setAdapter(ExpandableListAdapter adapter) {
        // Keeps the wrapper so later column or group-visibility changes can refresh it.
        gridAdapter = new GridListAdapter(this, adapter, this);
        super.setAdapter(gridAdapter);
	}

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type is rejected with a RuntimeException. null passes through to clear
        // the adapter.
        if (!(adapter instanceof GridListAdapter) && adapter != null) {
            throw new RuntimeException("Only GridListAdapter is accepted");
        }
        super.setAdapter(adapter);
    }

    /**
     * 设置每行显示几列
     */
    public void setColumenCount(int count) {
        // No range check is made. The adapter is told to rebuild its rows only when one was
        // installed through setAdapter(ExpandableListAdapter).
        columnCount = count;
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void setOnChildClickListener(OnChildClickListener l) {
        childClickListener = l;
    }

    public void setOnGroupClickListener(OnGroupClickListener l) {
        groupClickListener = l;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        // Item selection listeners are refused with a RuntimeException.
        throw new RuntimeException("aborted");
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Stores the listener instead of registering it, so this view stays the actual scroll
        // listener and forwards to this one.
        this.userScrollListener = onScrollListener;
    }

    public void setShowGroupView(boolean showGroupView) {
        this.showGroupView = showGroupView;
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
}
