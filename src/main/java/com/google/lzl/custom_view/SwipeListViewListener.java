package com.google.lzl.custom_view;

/**
 * Callbacks from a swipe list. onStartOpen and onStartClose fire when an open or close begins, and
 * onOpened and onClosed fire when its animation finishes. onStartOpen receives the current action
 * in result and returns the action to use, so an implementation that changes nothing should return
 * result. The positions in onDismiss are in reverse sorted order, so removing them in array order
 * keeps the remaining positions valid. onChangeSwipeMode returns the swipe mode for the given
 * position.
 */
public interface SwipeListViewListener {

        /**
         * Called when open animation finishes
         *
         * @param position            Position of the item
         * @param toRight             If should be opened toward the right
         * 打开动画完成后调用的
         */
        void onOpened(int position, boolean toRight);

        /**
         * Called when close animation finishes
         *
         * @param position       Position of the item
         * @param fromRight      If should be closed from the right 动画完成后调用的
         */
        void onClosed(int position, boolean fromRight);

        /**
         * Called when the list changes its list
         */
        void onListChanged();

        /**
         * Called when user is moving the item	调用当用户正在移动条目
         *
         * @param position     Position of the item
         * @param x            Current position X
         */
        void onMove(int position, float x);

        /**
         * Called when start open item	开始打开条目
         *
         * @param position     Position of the item
         * @param result       Current action
         * @param right        If swiping right
         *
         * @return Action
         */
        int onStartOpen(int position, int result, boolean right);

        /**
         * 开始关闭条目
         * Called when start close item
         *
         * @param position     Position of the item
         * @param right        If should be opened from the right
         */
        void onStartClose(int position, boolean right);

        /**
         * Called when user clicks on the front view
         *
         * @param position     Position of the item
         */
        void onClickFrontView(int position);

        /**
         * Called when user clicks on the back view
         *
         * @param position     Position of the item
         */
        void onClickBackView(int position);

        /**
         * Called when the user dismiss the item	调用当关闭条目
         *
         * @param reverseSortedPositions Positions of the items
         *
         */
        void onDismiss(int[] reverseSortedPositions);

        /**
         * 返回swipeMode
         */
        int onChangeSwipeMode(int position);

        /**
         * Called when the user is in choice mode and choose an item	选择器改变item状态 item选择或未选择
         *
         * @param position     Position of the item
         * @param selected     If item is selected or not
         */
        void onChoiceChanged(int position, boolean selected);

        /**
         * Called when the user enter in choice mode	调用当用户进入选择界面
         */
        void onChoiceStarted();

        /**
         * Called when the user finish the choice mode	调用当用户结束条目
         */
        void onChoiceEnded();

        /**
         * 首部条目调用的
         */
        void onFirstListItem();

        /**
         * 尾部条目调用的
         */
        void onLastListItem();
    }
